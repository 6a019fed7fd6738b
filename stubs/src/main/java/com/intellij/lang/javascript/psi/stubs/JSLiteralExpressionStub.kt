// Stand-in for the JavaScript plugin's stub of a JSLiteralExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSLiteralExpression

interface JSLiteralExpressionStub : JSStubElement<JSLiteralExpression>
