// Stand-in for the JavaScript plugin's namespace of a declaration.
package com.intellij.lang.javascript.psi

fun interface JSNamespace {
  fun getQualifiedName(): JSQualifiedName?
  fun hasQualifiedName(): Boolean = getQualifiedName() != null
  /** Whether the scope is strict code; the stand-in treats none as strict. */
  fun isSourceStrict(): Boolean = false
}
