// Stand-in for the JavaScript plugin's PSI of a class field: its written type and its type.
package com.intellij.lang.javascript.psi

interface JSField : JSVariable, JSNamedElement {
  fun getJSType(): JSType? = null
}
