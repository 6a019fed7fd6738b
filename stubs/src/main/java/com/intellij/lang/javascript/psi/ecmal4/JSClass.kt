// Stand-in for the JavaScript plugin's PSI of a class or interface, with the names it extends or implements.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSNamedElement

interface JSClass : JSNamedElement {
  val isInterface: Boolean
  /** The names after `extends` and `implements`. */
  val superClassNames: List<String>
}
