// Stand-in for the JavaScript plugin's PSI of a literal; quoted when it is a string.
package com.intellij.lang.javascript.psi

interface JSLiteralExpression : JSExpression {
  val isQuotedLiteral: Boolean get() = false
  val isStringLiteral: Boolean get() = isQuotedLiteral
  /** The literal's text as written, quotes included. */
  val significantValue: String? get() = text
  /** The string's value, without quotes; null for a literal of no string. */
  val stringValue: String? get() = if (isStringLiteral) text.substring(1, text.length - 1) else null
  val isRegExpLiteral: Boolean get() = text.startsWith("/")
}
