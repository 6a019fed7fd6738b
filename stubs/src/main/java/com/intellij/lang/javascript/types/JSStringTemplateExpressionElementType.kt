// Stand-in for the JavaScript plugin's node type of STRING_TEMPLATE_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub

class JSStringTemplateExpressionElementType : JSStubElementType<JSLiteralExpressionStub, JSLiteralExpression>("STRING_TEMPLATE_EXPRESSION")
