// Stand-in for the JavaScript plugin's node type of a method signature of a type.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionSignatureStub

class TypeScriptFunctionSignatureElementType(name: String) : JSStubElementType<TypeScriptFunctionSignatureStub, TypeScriptFunctionSignature>(name)
