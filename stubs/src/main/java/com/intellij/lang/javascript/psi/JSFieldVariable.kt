// Stand-in for the JavaScript plugin's PSI of a variable or a field: a declaration with an initializer.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSContext

interface JSFieldVariable : JSInitializerOwner, JSNamedElement {
  /** The namespace the variable is declared in; the stand-in's variables are declared at their scope's top. */
  val namespace: JSQualifiedName? get() = null
  fun getJSContext(): JSContext = JSContext.INSTANCE
}
