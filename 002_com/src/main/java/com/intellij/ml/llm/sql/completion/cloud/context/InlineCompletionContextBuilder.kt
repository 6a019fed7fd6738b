package com.intellij.ml.llm.sql.completion.cloud.context

import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.util.isAncestor

/**
 * The text of an inline completion context: first the completion element's text with the placeholder at the completion
 * offset, then the text of each element it is handed, while all fit in [maxTokens].
 */
class InlineCompletionContextBuilder(
  private val tokenizer: Tokenizer,
  val completionElement: PsiElement,
  private val completionOffset: Int,
  private val completionPlaceholder: PSString,
  private val maxTokens: Int,
  private val processor: InlineCompletionLanguageContextCollector.Processor,
) {
  private val parts = ArrayList<String>()
  private val inserted = ArrayList<PsiElement>()
  private var tokens = 0

  /** Set once a text did not fit in the budget. */
  var contextLimitExceeded = false
    /**
     * Stays true once set; nothing here resets it.
     */
    private set

  /** The context built so far; null when not even the completion element fitted. */
  val result: ContextAndAttachment?
    get() = if (parts.isEmpty()) null else ContextAndAttachment(parts.joinToString("\n\n"), inserted.drop(1))

  fun processCompletionElement() {
    val text = completionElement.text
    // Clamped so that an offset outside the element puts the placeholder at its start or end.
    val at = (completionOffset - completionElement.textRange.startOffset).coerceIn(0, text.length)
    // References are queued only when the element fitted; otherwise nothing is queued.
    if (add(text.substring(0, at) + completionPlaceholder.unwrap() + text.substring(at), completionElement)) {
      processor.enqueueAllReferencesUnder(completionElement)
    }
  }

  /** Adds [element]'s text unless it is not accessible or already held in an added element, then queues its references. */
  fun insert(element: PsiElement) {
    // An element inside an already added one is skipped, since its text is already there.
    if (!processor.isAccessible(element) || inserted.any { it.isAncestor(element) }) return
    if (add(element.text, element)) processor.enqueueAllReferencesUnder(element)
  }

  private fun add(text: String, element: PsiElement): Boolean {
    val count = tokenizer.countTokens(text)
    // A text that does not fit is skipped, not cut, so a later, shorter text may still fit.
    if (tokens + count > maxTokens) {
      contextLimitExceeded = true
      return false
    }
    tokens += count
    parts += text
    inserted += element
    return true
  }
}
