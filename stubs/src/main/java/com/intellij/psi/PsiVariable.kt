// Stand-in for the Java plugin's PSI: a variable.
package com.intellij.psi

interface PsiVariable : PsiElement {
  val name: String?
  val type: PsiType
  val initializer: PsiExpression?
}
