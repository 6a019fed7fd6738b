// Stand-in for the JavaScript plugin's stub of a TypeScriptFunctionExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression

interface TypeScriptFunctionExpressionStub : JSStubElement<TypeScriptFunctionExpression>
