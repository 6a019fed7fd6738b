// Stand-in for the JavaScript plugin's maker of qualified names.
package com.intellij.lang.javascript.psi

object JSQualifiedNameImpl {
  @JvmStatic fun create(name: String, parent: JSQualifiedName?): JSQualifiedName = JSQualifiedName(parent, name)

  /** `a.b.c` as c in b in a. */
  @JvmStatic fun fromQualifiedName(name: String): JSQualifiedName =
    name.split('.').fold(null as JSQualifiedName?) { parent, part -> JSQualifiedName(parent, part) }!!
}
