// Stand-in for the JavaScript plugin's PSI of a function expression, an arrow function among them.
package com.intellij.lang.javascript.psi

interface JSFunctionExpression : JSFunction, JSExpression {
  val isArrowFunction: Boolean
  /** The expression's own name, `f` of `function f() {}`. */
  val ownNameIdentifier: com.intellij.psi.PsiElement? get() = (this as? JSNamedElement)?.nameIdentifier
}
