// Stand-in for the JavaScript plugin's parameter of a function type.
package com.intellij.lang.javascript.psi

interface JSParameterTypeDecorator {
  val simpleType: JSType?
}
