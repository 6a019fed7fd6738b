// Stand-in for the Java plugin's PSI: a name used as an expression, after its qualifier.
package com.intellij.psi

interface PsiReferenceExpression : PsiJavaCodeReferenceElement, PsiExpression {
  val qualifierExpression: PsiExpression?
}
