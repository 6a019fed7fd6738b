// Stand-in for the JavaScript plugin's visitor that walks a tree depth first, showing each literal to
// visitJSLiteralExpression.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

abstract class JSRecursiveWalkingElementVisitor : PsiElementVisitor() {
  override fun visitElement(element: PsiElement) {
    if (element is JSLiteralExpression) visitJSLiteralExpression(element) else element.children.forEach { it.accept(this) }
  }

  open fun visitJSLiteralExpression(node: JSLiteralExpression) {
    node.children.forEach { it.accept(this) }
  }
}
