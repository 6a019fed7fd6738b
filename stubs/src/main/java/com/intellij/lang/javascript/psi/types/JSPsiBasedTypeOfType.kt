// Stand-in for the JavaScript plugin's lazy type: the type of a PSI element, worked out when it is asked for.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

class JSPsiBasedTypeOfType(val element: PsiElement, override val source: JSTypeSource) : JSType {
  override fun getTypeText(): String = "typeof ${element.text}"

  override fun withNewSource(source: JSTypeSource): JSType = JSPsiBasedTypeOfType(element, source)
}
