// Stand-in for the JavaScript plugin's stub of a JSCallExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSCallExpression

interface JSCallExpressionStub : JSStubElement<JSCallExpression>
