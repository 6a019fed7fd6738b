// Stand-in for the JavaScript plugin's stub of a TypeScriptMappedTypeParameter.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter

interface TypeScriptMappedTypeParameterStub : JSStubElement<TypeScriptMappedTypeParameter>
