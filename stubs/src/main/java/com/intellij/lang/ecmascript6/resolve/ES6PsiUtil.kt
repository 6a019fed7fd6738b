// Stand-in for the JavaScript plugin's ES6 module helpers.
package com.intellij.lang.ecmascript6.resolve

import com.intellij.psi.PsiElement

object ES6PsiUtil {
  /** The module an element stands in: its file. */
  @JvmStatic
  fun findExternalModule(element: PsiElement): PsiElement? = element.containingFile
}
