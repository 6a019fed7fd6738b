// Stand-in for the JavaScript plugin's type of a function: its parameters and return type, as text.
package com.intellij.lang.javascript.psi

interface JSFunctionType {
  val parameters: List<JSParameterTypeDecorator> get() = emptyList()
  val returnType: JSType? get() = null
}
