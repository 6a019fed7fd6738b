// Stand-in for the JavaScript plugin's node type of NEW_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSNewExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSNewExpressionStub

class JSNewExpressionElementType : JSStubElementType<JSNewExpressionStub<JSNewExpression>, JSNewExpression>("NEW_EXPRESSION")
