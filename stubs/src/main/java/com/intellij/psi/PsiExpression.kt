// Stand-in for the Java plugin's PSI: an expression and its type (null when it has none).
package com.intellij.psi

interface PsiExpression : PsiElement {
  val type: PsiType?
}
