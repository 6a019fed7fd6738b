// Stand-in for the JavaScript plugin's PSI of an indexed access, `obj["x"]`.
package com.intellij.lang.javascript.psi

interface JSIndexedPropertyAccessExpression : JSQualifiedExpression {
  /** The expression indexed: `obj` of `obj["x"]`. */
  override val qualifier: JSExpression?
  /** The index: `"x"` of `obj["x"]`. */
  val indexExpression: JSExpression? get() = children.filterIsInstance<JSExpression>().getOrNull(1)
}
