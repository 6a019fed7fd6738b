// Stand-in for the JavaScript plugin's node type of FUNCTION_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub

class JSFunctionExpressionElementType : JSStubElementType<JSFunctionExpressionStub<JSFunctionExpression>, JSFunctionExpression>("FUNCTION_EXPRESSION")
