// Stand-in for the JavaScript plugin's element that a declaration implies (such as a prop of a component), with no text of its own.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSPsiElementBase

interface JSImplicitElement : JSPsiElementBase {
  val qualifiedName: String

  val type: Type? get() = null
  fun getJSContext(): com.intellij.lang.javascript.psi.types.JSContext = com.intellij.lang.javascript.psi.types.JSContext.INSTANCE
  fun isNamespaceExplicitlyDeclared(): Boolean = false

  enum class Type { Class, Interface, Function, Method, Namespace, Property, Variable, Tag }
}
