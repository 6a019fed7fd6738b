// Stand-in for the JavaScript plugin's node type of CALL_SIGNATURE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature
import com.intellij.lang.javascript.psi.stubs.TypeScriptCallSignatureStub

class TypeScriptCallSignatureElementType : JSStubElementType<TypeScriptCallSignatureStub, TypeScriptCallSignature>("CALL_SIGNATURE")
