// Stand-in for the JavaScript plugin's namespace of a declaration.
package com.intellij.lang.javascript.psi

interface JSNamespace {
  val qualifiedName: JSQualifiedName?
}
