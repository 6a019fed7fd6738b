// Stand-in for the JavaScript plugin's PSI of a named element.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiNameIdentifierOwner

interface JSNamedElement : JSElement, PsiNameIdentifierOwner {
  override val name: String?
}
