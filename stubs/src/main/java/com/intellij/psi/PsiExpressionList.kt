// Stand-in for the Java plugin's PSI: the arguments of a call.
package com.intellij.psi

interface PsiExpressionList : PsiElement {
  val expressions: Array<PsiExpression>
}
