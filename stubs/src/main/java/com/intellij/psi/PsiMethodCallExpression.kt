// Stand-in for the Java plugin's PSI: a method call.
package com.intellij.psi

interface PsiMethodCallExpression : PsiCallExpression {
  val methodExpression: PsiReferenceExpression
}
