// Stand-in for the JavaScript plugin's stub of a TypeScriptParenthesizedType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType

interface TypeScriptParenthesizedTypeStub : JSStubElement<TypeScriptParenthesizedType>
