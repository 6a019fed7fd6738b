// Stand-in for the JavaScript plugin's stub of a TypeScriptIndexSignature.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature

interface TypeScriptIndexSignatureStub : JSStubElement<TypeScriptIndexSignature>
