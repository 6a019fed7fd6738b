// Stand-in for the JavaScript plugin's PSI of a call: the called expression and the arguments.
package com.intellij.lang.javascript.psi

interface JSCallExpression : JSCallLikeExpression {
  override val methodExpression: JSExpression?
  val arguments: Array<JSExpression> get() = argumentList?.arguments ?: emptyArray()

  /** A plain `require(...)` call. */
  /** The called expression, read without loading the tree. */
  val stubSafeMethodExpression: JSExpression? get() = methodExpression
  val isRequireCall: Boolean
    get() = (methodExpression as? JSReferenceExpression)?.let { it.qualifier == null && it.referenceName == "require" } == true
}
