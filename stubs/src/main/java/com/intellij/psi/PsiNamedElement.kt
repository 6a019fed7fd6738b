// Stand-in for the host platform's PSI element that has a name.
package com.intellij.psi

interface PsiNamedElement : PsiElement {
  val name: String?
}
