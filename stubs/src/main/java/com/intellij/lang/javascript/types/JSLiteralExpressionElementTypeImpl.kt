// Stand-in for the JavaScript plugin's node type of LITERAL_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub

class JSLiteralExpressionElementTypeImpl : JSStubElementType<JSLiteralExpressionStub, JSLiteralExpression>("LITERAL_EXPRESSION")
