// Stand-in for the JavaScript plugin's node type of function type parameter nodes, JSDOC_FUNCTION_TYPE_PARAMETER.
package com.intellij.lang.javascript.types.jsdoc

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter
import com.intellij.lang.javascript.psi.stubs.JSDocFunctionTypeParameterStub

class JSDocFunctionTypeParameterElementType : JSStubElementType<JSDocFunctionTypeParameterStub, JSDocFunctionTypeParameter>("JSDOC_FUNCTION_TYPE_PARAMETER")
