// Stand-in for the JavaScript plugin's documentation helpers.
package com.intellij.lang.javascript.documentation

import com.intellij.psi.PsiElement

object JSDocumentationUtils {
  /** A leaf (a token) stands for the element that holds it. */
  @JvmStatic
  fun getOriginalElementOrParentIfLeaf(element: PsiElement): PsiElement =
    if (element.children.isEmpty()) element.parent ?: element else element
}
