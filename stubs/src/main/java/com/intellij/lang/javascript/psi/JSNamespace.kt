// Stand-in for the JavaScript plugin's namespace of a declaration.
package com.intellij.lang.javascript.psi

fun interface JSNamespace {
  fun getQualifiedName(): JSQualifiedName?
}
