// Stand-in for the JavaScript plugin's PSI of a spread `...expr`, with the type of the expression spread.
package com.intellij.lang.javascript.psi

interface JSSpreadExpression : JSExpression {
  val innerExpressionType: JSType? get() = null
  val expression: JSExpression? get() = children.filterIsInstance<JSExpression>().firstOrNull()
}
