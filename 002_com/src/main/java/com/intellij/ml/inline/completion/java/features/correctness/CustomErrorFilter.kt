package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.ml.inline.completion.java.features.JAVA_STRING_TOKENS
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor

/**
 * Continues processing until a string token that intersects the changed range is met.
 */
internal class CustomErrorFilter<T : PsiElement>(private val currentChangedRange: TextRange) : PsiElementProcessor<T> {
  override fun execute(element: T): Boolean {
    // Returns false, which stops processing, only for a string token whose range intersects the
    // changed range.
    return !(JAVA_STRING_TOKENS.contains(element.node?.elementType) && element.textRange.intersects(currentChangedRange))
  }
}
