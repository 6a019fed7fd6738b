// Stand-in for the JavaScript plugin's node type of EMPTY_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class JSEmptyExpressionElementType : JSStubElementType<JSStubElement<JSExpression>, JSExpression>("EMPTY_EXPRESSION")
