// Stand-in for the JavaScript plugin's source of a type: the element it was written or inferred at, and whether it is strict.
package com.intellij.lang.javascript.psi.types

import com.intellij.psi.PsiElement

class JSTypeSource(val sourceElement: PsiElement?, val isStrict: Boolean) {
  companion object {
    @JvmField
    val EMPTY: JSTypeSource = JSTypeSource(null, false)
  }
}
