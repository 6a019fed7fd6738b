// Stand-in for the host platform's visitor of PSI elements: a plain visitor does nothing with an element.
package com.intellij.psi

open class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}
}
