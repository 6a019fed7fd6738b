// Stand-in for the JavaScript plugin's target-element evaluator: the element a navigation lands on.
package com.intellij.lang.javascript

import com.intellij.psi.PsiElement

object JSTargetElementEvaluator {
  /** The element itself; null when it is no longer valid. */
  @JvmStatic
  fun adjustTargetElement(element: PsiElement): PsiElement? = element.takeIf { it.isValid }
}
