// Stand-in for the JavaScript plugin's PSI of a function parameter, `b?: string` or `...rest`.
package com.intellij.lang.javascript.psi

interface JSParameter : JSParameterListElement {
  val isOptional: Boolean get() = false
  val isRest: Boolean get() = false
}
