// Stand-in for the JavaScript plugin's stub of a TypeScriptInferType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType

interface TypeScriptInferTypeStub : JSStubElement<TypeScriptInferType>
