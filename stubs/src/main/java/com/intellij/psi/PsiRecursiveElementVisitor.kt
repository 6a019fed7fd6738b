// Stand-in for the host platform's recursive visitor: shows the element's children to itself, in order.
package com.intellij.psi

open class PsiRecursiveElementVisitor : PsiElementVisitor() {
  override fun visitElement(element: PsiElement) {
    element.children.forEach { it.accept(this) }
  }
}
