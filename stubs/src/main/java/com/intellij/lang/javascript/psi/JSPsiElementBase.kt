// Stand-in for the JavaScript plugin's PSI of a named declaration (function, variable, member).
package com.intellij.lang.javascript.psi

interface JSPsiElementBase : JSNamedElement {
  /** The qualified name of what the element is declared in, such as `Foo.propTypes`. */
  val namespace: JSQualifiedName? get() = null
}
