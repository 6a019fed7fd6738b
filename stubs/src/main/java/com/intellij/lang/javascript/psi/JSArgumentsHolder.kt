// Stand-in for the JavaScript plugin's PSI of a call's argument list, `(a, b)`.
package com.intellij.lang.javascript.psi

interface JSArgumentsHolder : JSElement {
  val arguments: Array<JSExpression> get() = children.filterIsInstance<JSExpression>().toTypedArray()
}
