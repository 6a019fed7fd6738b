// Stand-in for the JavaScript plugin's node type of IMPORT_CALL.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ES6ImportCallElementType : JSStubElementType<JSStubElement<JSCallExpression>, JSCallExpression>("IMPORT_CALL")
