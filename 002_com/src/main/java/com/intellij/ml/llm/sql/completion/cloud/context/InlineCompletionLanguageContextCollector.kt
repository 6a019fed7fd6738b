package com.intellij.ml.llm.sql.completion.cloud.context

import com.intellij.ml.llm.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/** A language's part in building the inline completion context, done through the [Processor] it is handed. */
interface InlineCompletionLanguageContextCollector {
  /** What a language may ask of the context being built: queue elements and references, steer priority and access. */
  interface Processor {
    val completionElement: PsiElement
    val completionOffset: Int
    val tokenizer: Tokenizer

    /**
     * Null is accepted, so a caller may pass a missing reference or element without checking
     * first.
     */
    fun enqueue(ref: PsiReference?)
    fun enqueue(e: PsiElement?)
    fun enqueueAllReferencesUnder(e: PsiElement?)
    fun setupPriorityPatcher(patcher: (PsiElement) -> Boolean)
    fun setupAccessFilter(filter: (PsiElement) -> Boolean)
    fun isResolveAllowed(): Boolean
    fun isAccessible(e: PsiElement): Boolean
  }
}
