// Stand-in for the JavaScript plugin's stub of a TypeScriptPropertySignature.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature

interface TypeScriptPropertySignatureStub : JSStubElement<TypeScriptPropertySignature>
