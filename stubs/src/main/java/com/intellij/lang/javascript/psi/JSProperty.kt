// Stand-in for the JavaScript plugin's PSI of a property of an object literal; shorthanded when written `{a}`.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSProperty : PsiElement {
  val isShorthanded: Boolean get() = false
}
