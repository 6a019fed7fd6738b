// Stand-in for the JavaScript plugin's ES6 module helpers.
package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

object ES6PsiUtil {
  /** The module an element stands in: its file. */
  @JvmStatic
  fun findExternalModule(element: PsiElement): PsiElement? = element.containingFile

  /** The scope an import's names are visible in: its file. */
  @JvmStatic
  fun getExportScope(element: PsiElement): JSElement? = element.containingFile as? JSElement
}
