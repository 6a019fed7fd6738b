// Stand-in for the JavaScript plugin's PSI of an element with a type.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSTypeOwner : PsiElement {
  fun getJSType(): JSType?
  val jsType: JSType? get() = getJSType()
}
