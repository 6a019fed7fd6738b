// Stand-in for the JavaScript plugin's PSI of an expression qualified by another, `q.name` or `q[index]`.
package com.intellij.lang.javascript.psi

interface JSQualifiedExpression : JSExpression {
  val qualifier: JSExpression?
}
