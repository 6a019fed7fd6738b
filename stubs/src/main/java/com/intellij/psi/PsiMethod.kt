// Stand-in for the Java plugin's PSI: a method.
package com.intellij.psi

interface PsiMethod : PsiMember {
  val body: PsiCodeBlock?
  val parameters: Array<PsiElement>
}
