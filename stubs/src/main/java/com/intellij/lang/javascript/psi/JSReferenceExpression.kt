// Stand-in for the JavaScript plugin's PSI of a reference by name, with the expression it is qualified by.
package com.intellij.lang.javascript.psi

interface JSReferenceExpression : JSExpression {
  val qualifier: JSExpression? get() = null
  /** The name referred to: the text after the qualifier's dot. */
  val referenceName: String? get() = text.substringAfterLast('.')
}
