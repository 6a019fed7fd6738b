// Stand-in for the JavaScript plugin's node type of index signature nodes, INDEX_SIGNATURE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexSignatureStub

class TypeScriptIndexSignatureElementType : JSStubElementType<TypeScriptIndexSignatureStub, TypeScriptIndexSignature?>("INDEX_SIGNATURE")
