// Stand-in for the JavaScript plugin's stub of a TypeScriptNewExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression

interface TypeScriptNewExpressionStub : JSStubElement<TypeScriptNewExpression>
