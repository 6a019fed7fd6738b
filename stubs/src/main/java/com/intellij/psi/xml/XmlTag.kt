// Stand-in for the host platform's XML tag of a parsed XML file.
package com.intellij.psi.xml

import com.intellij.psi.PsiElement

interface XmlTag : PsiElement {
  val name: String
  /** The name without its namespace prefix: `B` of `<A.B>` or `a:B`. */
  val localName: String get() = name.substringAfterLast('.').substringAfterLast(':')
  val attributes: Array<XmlAttribute> get() = children.filterIsInstance<XmlAttribute>().toTypedArray()
}
