// Stand-in for the JavaScript plugin's PSI of a function (declaration, expression or method): its parameters and
// its declared return type.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSFunction : JSFunctionItem {
  val isConstructor: Boolean get() = (this as? JSNamedElement)?.name == "constructor"
  val parameterList: JSParameterList? get() = null
  /** The type written after the parameters; null where none is. */
  override fun getReturnType(): JSType? = null
  /**
   * Always empty here; the plugin lists the declared parameters.
   */
  override fun getParameters(): Array<out JSParameterListElement> = emptyArray()
  /** An arrow function whose body is an expression, `x => x + 1`. */
  val isShorthandArrowFunction: Boolean get() = false
}
