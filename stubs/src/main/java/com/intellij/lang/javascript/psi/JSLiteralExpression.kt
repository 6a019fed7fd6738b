// Stand-in for the JavaScript plugin's PSI of a literal; quoted when it is a string.
package com.intellij.lang.javascript.psi

interface JSLiteralExpression : JSExpression {
  val isQuotedLiteral: Boolean get() = false
}
