// Stand-in for the JavaScript plugin's PSI of the arguments of a call, `(a, b)`.
package com.intellij.lang.javascript.psi

interface JSArgumentList : JSElement {
  val arguments: Array<JSExpression>
}
