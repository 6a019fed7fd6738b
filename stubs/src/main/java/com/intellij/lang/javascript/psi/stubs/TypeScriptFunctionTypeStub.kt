// Stand-in for the JavaScript plugin's stub of a TypeScriptFunctionType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType

interface TypeScriptFunctionTypeStub : JSStubElement<TypeScriptFunctionType>
