// Stand-in for the host platform's attribute of an XML (or JSX) tag.
package com.intellij.psi.xml

import com.intellij.psi.PsiElement

interface XmlAttribute : PsiElement {
  val name: String
}
