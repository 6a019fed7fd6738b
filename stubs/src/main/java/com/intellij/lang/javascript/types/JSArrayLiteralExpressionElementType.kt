// Stand-in for the JavaScript plugin's node type of ARRAY_LITERAL_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSArrayLiteralExpressionStub

class JSArrayLiteralExpressionElementType : JSStubElementType<JSArrayLiteralExpressionStub, JSArrayLiteralExpression>("ARRAY_LITERAL_EXPRESSION")
