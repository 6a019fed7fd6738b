// Stand-in for the JavaScript plugin's stub of a JSObjectLiteralExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression

interface JSObjectLiteralExpressionStub : JSStubElement<JSObjectLiteralExpression>
