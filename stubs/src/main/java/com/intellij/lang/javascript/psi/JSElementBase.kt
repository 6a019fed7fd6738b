// Stand-in for the JavaScript plugin's PSI of a declaration with the namespace it is declared in.
package com.intellij.lang.javascript.psi

interface JSElementBase : JSElement {
  /** The namespace the element is declared in, `a.b` for `a.b.c = 1`. */
  val jsNamespace: JSNamespace
}
