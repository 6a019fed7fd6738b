// Stand-in for the JavaScript plugin's element that a declaration implies (such as a prop of a component), with no text of its own.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSPsiElementBase

interface JSImplicitElement : JSPsiElementBase {
  val qualifiedName: String

  enum class Type { Class, Function, Property, Variable }
}
