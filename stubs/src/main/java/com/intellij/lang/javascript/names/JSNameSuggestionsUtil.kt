// Stand-in for the JavaScript plugin's name suggestions: names are suggested where a declaration's name is typed.
package com.intellij.lang.javascript.names

import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.psi.PsiElement

object JSNameSuggestionsUtil {
  @JvmStatic
  fun isSmartNameAvailable(element: PsiElement?): Boolean = (element?.parent as? JSNamedElement)?.getNameIdentifier() === element
}
