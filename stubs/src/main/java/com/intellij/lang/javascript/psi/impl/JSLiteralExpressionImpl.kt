// Stand-in for the JavaScript plugin's PSI of a literal over its node.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub

open class JSLiteralExpressionImpl(node: ASTNode) : JSStubElementImpl<JSLiteralExpressionStub>(node), JSLiteralExpression {
  override val text: String get() = node.text
}
