// Stand-in for the JavaScript plugin's stub of a JSDocFunctionTypeParameter.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter

interface JSDocFunctionTypeParameterStub : JSStubElement<JSDocFunctionTypeParameter>
