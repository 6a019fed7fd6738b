// Stand-in for the JavaScript plugin's stub of a TypeScriptTypeArgumentList.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList

interface TypeScriptTypeArgumentListStub : JSStubElement<TypeScriptTypeArgumentList>
