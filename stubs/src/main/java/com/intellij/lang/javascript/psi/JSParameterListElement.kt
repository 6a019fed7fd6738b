// Stand-in for the JavaScript plugin's PSI of a function parameter: its written type and its type.
package com.intellij.lang.javascript.psi

interface JSParameterListElement : JSPsiElementBase, JSParameterItem {
  val typeElement: com.intellij.psi.PsiElement? get() = null
  override fun getJSType(): JSType? = null
}
