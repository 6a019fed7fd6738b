// Stand-in for the host platform's reference from an element to the element it names.
package com.intellij.psi

interface PsiReference {
  /** The element named, or null when it resolves to nothing. */
  fun resolve(): PsiElement?
}
