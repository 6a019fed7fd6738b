// Stand-in for the JavaScript plugin's PSI of a declaration with the namespace it is declared in.
package com.intellij.lang.javascript.psi

interface JSElementBase : JSPsiElementBase {
  /** The namespace the element is declared in, `a.b` for `a.b.c = 1`. */
  fun getJSNamespace(): JSNamespace
  /** The qualified name of that namespace, `a.b`; null at the top level. */
  override val namespace: JSQualifiedName? get() = getJSNamespace().getQualifiedName()
  fun getJSContext(): com.intellij.lang.javascript.psi.types.JSContext = com.intellij.lang.javascript.psi.types.JSContext.INSTANCE
}
