// Stand-in for the JavaScript plugin's stub of a TypeScriptFunctionSignature.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature

interface TypeScriptFunctionSignatureStub : JSStubElement<TypeScriptFunctionSignature>
