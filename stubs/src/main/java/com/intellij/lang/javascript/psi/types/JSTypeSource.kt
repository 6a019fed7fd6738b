// Stand-in for the JavaScript plugin's type source: the element a type was read at, and whether it is TypeScript's.
package com.intellij.lang.javascript.psi.types

import com.intellij.psi.PsiElement

class JSTypeSource(val sourceElement: PsiElement?, val isTypeScript: Boolean) {
  companion object {
    @JvmField val EMPTY_TS: JSTypeSource = JSTypeSource(null, true)
    @JvmField val EMPTY: JSTypeSource = JSTypeSource(null, false)
  }
}
