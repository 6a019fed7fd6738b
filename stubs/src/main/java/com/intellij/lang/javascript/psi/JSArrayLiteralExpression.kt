// Stand-in for the JavaScript plugin's PSI of an array literal.
package com.intellij.lang.javascript.psi

interface JSArrayLiteralExpression : JSExpression {
  val expressions: Array<JSExpression> get() = children.filterIsInstance<JSExpression>().toTypedArray()
}
