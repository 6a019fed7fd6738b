// Stand-in for the Java plugin's PSI: a call, its arguments and the method it calls (null when none).
package com.intellij.psi

interface PsiCallExpression : PsiExpression {
  val argumentList: PsiExpressionList?
  fun resolveMethod(): PsiMethod?
}
