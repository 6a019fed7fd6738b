// Stand-in for the Java plugin's PSI: an expression used as a statement.
package com.intellij.psi

interface PsiExpressionStatement : PsiStatement {
  val expression: PsiExpression
}
