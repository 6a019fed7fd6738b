// Stand-in for the JavaScript plugin's PSI of a TypeScript function, which may be one of several overloads.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSFunction

interface TypeScriptFunction : JSFunction {
  val isOverloadDeclaration: Boolean get() = false
  val isOverloadImplementation: Boolean get() = false
  /** All the declarations of the overloaded function, the implementation among them. */
  val overloadDeclarations: List<TypeScriptFunction> get() = emptyList()
}
