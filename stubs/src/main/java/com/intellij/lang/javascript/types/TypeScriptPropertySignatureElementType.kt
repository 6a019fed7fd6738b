// Stand-in for the JavaScript plugin's node type of property signature nodes, PROPERTY_SIGNATURE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.stubs.TypeScriptPropertySignatureStub

class TypeScriptPropertySignatureElementType : JSStubElementType<TypeScriptPropertySignatureStub, TypeScriptPropertySignature?>("PROPERTY_SIGNATURE")
