// Stand-in for the JavaScript plugin's node type of FIELD.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ES6FieldElementType : JSStubElementType<JSStubElement<JSField>, JSField>("FIELD")
