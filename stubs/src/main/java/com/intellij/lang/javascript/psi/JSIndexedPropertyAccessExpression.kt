// Stand-in for the JavaScript plugin's PSI of an indexed access, `obj["x"]`.
package com.intellij.lang.javascript.psi

interface JSIndexedPropertyAccessExpression : JSExpression {
  /** The expression indexed: `obj` of `obj["x"]`. */
  val qualifier: JSExpression?
}
