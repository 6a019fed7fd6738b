// Stand-in for the JavaScript plugin's node type of IMPORTED_BINDING.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ES6ImportedBindingElementType : JSStubElementType<JSStubElement<ES6ImportedExportedDefaultBinding>, ES6ImportedExportedDefaultBinding>("IMPORTED_BINDING")
