// Stand-in for the JavaScript plugin's stub of a TypeScriptSingleType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType

interface TypeScriptSingleTypeStub : JSStubElement<TypeScriptSingleType>
