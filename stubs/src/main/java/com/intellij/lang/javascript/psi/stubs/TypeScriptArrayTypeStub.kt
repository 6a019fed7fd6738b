// Stand-in for the JavaScript plugin's stub of a TypeScriptArrayType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType

interface TypeScriptArrayTypeStub : JSStubElement<TypeScriptArrayType>
