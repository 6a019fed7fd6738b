// Stand-in for the JavaScript plugin's parameter of a function type.
package com.intellij.lang.javascript.psi

interface JSParameterTypeDecorator : JSParameterItem {
  override val name: String? get() = null
  override fun getJSType(): JSType? = simpleType
  val simpleType: JSType?
  val isOptional: Boolean get() = false
  val isRest: Boolean get() = false
}
