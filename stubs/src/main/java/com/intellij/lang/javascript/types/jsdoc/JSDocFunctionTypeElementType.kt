// Stand-in for the JavaScript plugin's node type of function type nodes, JSDOC_FUNCTION_TYPE.
package com.intellij.lang.javascript.types.jsdoc

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType
import com.intellij.lang.javascript.psi.stubs.JSDocFunctionTypeStub

class JSDocFunctionTypeElementType : JSStubElementType<JSDocFunctionTypeStub, JSDocFunctionType?>("JSDOC_FUNCTION_TYPE")
