// Stand-in for the Java plugin's PSI: a catch section and its parameter.
package com.intellij.psi

interface PsiCatchSection : PsiElement {
  val parameter: PsiElement?
}
