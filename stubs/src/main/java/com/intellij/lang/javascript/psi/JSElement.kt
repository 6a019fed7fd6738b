// Stand-in for the JavaScript plugin's PSI of any JavaScript element.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSElement : PsiElement {
  val name: String? get() = null
}
