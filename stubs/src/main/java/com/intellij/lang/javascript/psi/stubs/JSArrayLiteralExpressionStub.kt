// Stand-in for the JavaScript plugin's stub of a JSArrayLiteralExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression

interface JSArrayLiteralExpressionStub : JSStubElement<JSArrayLiteralExpression>
