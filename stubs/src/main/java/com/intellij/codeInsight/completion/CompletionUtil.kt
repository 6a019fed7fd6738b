// Stand-in for the host platform's completion helpers: the identifier completion puts at the caret, and the
// original of a copied element (the stand-in makes no copies).
package com.intellij.codeInsight.completion

import com.intellij.psi.PsiElement

object CompletionUtil {
  /**
   * Differs from the platform's dummy identifier text, so code should use this constant rather
   * than its text.
   */
  const val DUMMY_IDENTIFIER_TRIMMED: String = "CompletionDummyIdentifier"

  @JvmStatic
  fun <T : PsiElement?> getOriginalElement(element: T): T = element

  @JvmStatic
  fun <T : PsiElement?> getOriginalOrSelf(element: T): T = element
}
