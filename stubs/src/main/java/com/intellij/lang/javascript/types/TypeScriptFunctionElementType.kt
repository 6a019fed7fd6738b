// Stand-in for the JavaScript plugin's node type of TYPESCRIPT_FUNCTION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub

class TypeScriptFunctionElementType : JSStubElementType<TypeScriptFunctionStub<TypeScriptFunction>, TypeScriptFunction>("TYPESCRIPT_FUNCTION")
