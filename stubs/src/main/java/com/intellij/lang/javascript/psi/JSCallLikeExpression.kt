// Stand-in for the JavaScript plugin's PSI of a call or `new`: the callee and the argument list.
package com.intellij.lang.javascript.psi

interface JSCallLikeExpression : JSExpression {
  val methodExpression: JSExpression?
  val argumentList: JSArgumentsHolder? get() = children.filterIsInstance<JSArgumentsHolder>().firstOrNull()
}
