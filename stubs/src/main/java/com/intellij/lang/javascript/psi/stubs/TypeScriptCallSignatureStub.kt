// Stand-in for the JavaScript plugin's stub of a TypeScriptCallSignature.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature

interface TypeScriptCallSignatureStub : JSStubElement<TypeScriptCallSignature>
