// Stand-in for the Java plugin's PSI: a class.
package com.intellij.psi

interface PsiClass : PsiMember {
  val name: String?
  val modifierList: PsiElement?
  val fields: Array<PsiField>
}
