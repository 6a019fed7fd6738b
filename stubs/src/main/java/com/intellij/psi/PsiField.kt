// Stand-in for the Java plugin's PSI: a field.
package com.intellij.psi

interface PsiField : PsiVariable, PsiMember {
  val nameIdentifier: PsiElement
}
