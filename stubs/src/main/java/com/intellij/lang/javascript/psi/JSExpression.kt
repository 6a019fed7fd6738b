// Stand-in for the JavaScript plugin's PSI of an expression.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSExpression : JSElement {
  /** Puts [other] in this expression's place; returns the expression now in the tree. */
  fun replace(other: JSExpression): JSExpression = replace(other as PsiElement) as JSExpression
}
