// Stand-in for the Java plugin's PSI: a member of a class.
package com.intellij.psi

interface PsiMember : PsiElement {
  val containingClass: PsiClass? get() = com.intellij.psi.util.PsiTreeUtil.getParentOfType(parent, PsiClass::class.java)
}
