// Stand-in for the Java plugin's PSI: an instance creation.
package com.intellij.psi

interface PsiNewExpression : PsiCallExpression {
  val classReference: PsiJavaCodeReferenceElement?
}
