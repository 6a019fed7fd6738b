// Stand-in for the JavaScript plugin's visitor that walks a tree depth first, showing each literal to
// visitJSLiteralExpression, each return statement to visitJSReturnStatement, each function to visitAsFunction.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementVisitor

abstract class JSRecursiveWalkingElementVisitor : PsiRecursiveElementVisitor() {
  override fun visitElement(element: PsiElement) {
    // Only three kinds dispatch here; the plugin dispatches every kind.
    when {
      element is JSLiteralExpression -> visitJSLiteralExpression(element)
      element is JSFunction && visitAsFunction(element) -> {}
      element is JSReturnStatement -> visitJSReturnStatement(element)
      else -> super.visitElement(element)
    }
  }

  /** Called for a function met in the walk; true skips its body. */
  open fun visitAsFunction(function: JSFunction): Boolean = false

  open fun visitJSReturnStatement(node: JSReturnStatement) {
    super.visitElement(node)
  }

  open fun visitJSLiteralExpression(node: JSLiteralExpression) {
    super.visitElement(node)
  }
}
