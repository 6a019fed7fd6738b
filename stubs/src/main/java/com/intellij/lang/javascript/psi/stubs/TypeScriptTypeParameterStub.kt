// Stand-in for the JavaScript plugin's stub of a TypeScriptTypeParameter.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter

interface TypeScriptTypeParameterStub : JSStubElement<TypeScriptTypeParameter>
