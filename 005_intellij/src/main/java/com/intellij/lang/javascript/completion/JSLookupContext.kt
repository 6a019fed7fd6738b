package com.intellij.lang.javascript.completion

import com.intellij.psi.PsiElement

/** Where completion runs; the stand-in items look the same wherever it runs, so it keeps nothing of the place. */
class JSLookupContext private constructor() {
  companion object {
    /**
     * The place is not kept; each call gives a new context.
     */
    fun fromLocation(place: PsiElement): JSLookupContext = JSLookupContext()
  }
}
