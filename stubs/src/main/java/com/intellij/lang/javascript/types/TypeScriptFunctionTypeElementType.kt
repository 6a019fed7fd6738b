// Stand-in for the JavaScript plugin's node type of function type nodes, FUNCTION_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionTypeStub

class TypeScriptFunctionTypeElementType : JSStubElementType<TypeScriptFunctionTypeStub, TypeScriptFunctionType?>("FUNCTION_TYPE")
