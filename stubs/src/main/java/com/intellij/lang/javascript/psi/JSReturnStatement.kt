// Stand-in for the JavaScript plugin's PSI of a return statement, with the expression it returns.
package com.intellij.lang.javascript.psi

interface JSReturnStatement : JSElement {
  val expression: JSExpression?
}
