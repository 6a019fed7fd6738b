// Stand-in for the host platform's reference from an element to the element it names.
package com.intellij.psi

interface PsiReference {
  /** The element named, or null when it resolves to nothing. */
  fun resolve(): PsiElement?

  /** The element that makes the reference; a reference that was not told it has none. */
  val element: PsiElement get() = throw UnsupportedOperationException("$this was made without its element")

  /** Makes the reference name [newElementName]; returns its element. */
  fun handleElementRename(newElementName: String): PsiElement = throw UnsupportedOperationException("$this can't be renamed")

  /** The name the reference is written with: its element's text. */
  val canonicalText: String get() = element.text
}
