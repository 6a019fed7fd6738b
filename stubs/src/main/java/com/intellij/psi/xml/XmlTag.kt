// Stand-in for the host platform's XML tag of a parsed XML file.
package com.intellij.psi.xml

import com.intellij.psi.PsiElement

interface XmlTag : PsiElement {
  val name: String
}
