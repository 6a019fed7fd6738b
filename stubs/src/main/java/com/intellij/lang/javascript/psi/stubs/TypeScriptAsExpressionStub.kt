// Stand-in for the JavaScript plugin's stub of a TypeScriptAsExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptAsExpression

interface TypeScriptAsExpressionStub : JSStubElement<TypeScriptAsExpression>
