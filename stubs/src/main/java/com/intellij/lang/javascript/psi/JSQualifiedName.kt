// Stand-in for the JavaScript plugin's qualified name, `Parent.name`.
package com.intellij.lang.javascript.psi

class JSQualifiedName(val parent: JSQualifiedName?, val name: String) {
  val qualifiedName: String get() = parent?.let { it.qualifiedName + "." + name } ?: name
  override fun toString(): String = qualifiedName
}
