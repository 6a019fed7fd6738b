// Stand-in for the JavaScript plugin's parameter of a function, declared or in a function type.
package com.intellij.lang.javascript.psi

interface JSParameterItem {
  val name: String?
  fun getJSType(): JSType?
}
