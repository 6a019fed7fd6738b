// Stand-in for the host platform's visitor of PSI elements.
package com.intellij.psi

abstract class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}
}
