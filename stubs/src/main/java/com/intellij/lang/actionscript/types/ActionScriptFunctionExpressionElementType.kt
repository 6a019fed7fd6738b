// Stand-in for the JavaScript plugin's node type of ACTIONSCRIPT_FUNCTION_EXPRESSION.
package com.intellij.lang.actionscript.types

import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub

class ActionScriptFunctionExpressionElementType : JSStubElementType<JSFunctionExpressionStub<JSFunctionExpression>, JSFunctionExpression>("ACTIONSCRIPT_FUNCTION_EXPRESSION")
