// Stand-in for the JavaScript plugin's node type of CALL_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSCallExpressionStub

class JSCallExpressionElementType : JSStubElementType<JSCallExpressionStub, JSCallExpression>("CALL_EXPRESSION")
