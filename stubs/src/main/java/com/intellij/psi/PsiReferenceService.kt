// Stand-in for the host platform's reference service: the references an element makes.
package com.intellij.psi

class PsiReferenceService private constructor() {
  fun getContributedReferences(element: PsiElement): List<PsiReference> = element.references.toList()

  companion object {
    private val instance = PsiReferenceService()

    @JvmStatic
    fun getService(): PsiReferenceService = instance
  }
}
