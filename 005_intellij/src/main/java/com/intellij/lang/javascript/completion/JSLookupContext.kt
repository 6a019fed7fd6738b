package com.intellij.lang.javascript.completion

import com.intellij.psi.PsiElement

/** Where completion runs: the element at the caret. */
class JSLookupContext private constructor(val place: PsiElement) {
  companion object {
    fun fromLocation(place: PsiElement): JSLookupContext = JSLookupContext(place)
  }
}
