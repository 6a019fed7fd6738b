// Stand-in for the JavaScript plugin's node type of OBJECT_LITERAL_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSObjectLiteralExpressionStub

class JSObjectLiteralExpressionElementType : JSStubElementType<JSObjectLiteralExpressionStub, JSObjectLiteralExpression>("OBJECT_LITERAL_EXPRESSION")
