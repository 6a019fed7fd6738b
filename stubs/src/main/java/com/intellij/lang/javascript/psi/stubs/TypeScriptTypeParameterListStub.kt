// Stand-in for the JavaScript plugin's stub of a TypeScriptTypeParameterList.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList

interface TypeScriptTypeParameterListStub : JSStubElement<TypeScriptTypeParameterList>
