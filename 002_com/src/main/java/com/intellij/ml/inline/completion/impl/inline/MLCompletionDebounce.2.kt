package com.intellij.ml.inline.completion.impl.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.TypingEvent
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlin.time.Duration

abstract class MLCompletionDebounce {
  @RequiresReadLock
  fun providerDebounce(request: InlineCompletionRequest): Duration {
    // Explicit calls, lookup changes, shown-remaining multiline events, inserted suggestions and
    // Enter skip the wait, so no subclass debounce is consulted for them.
    if (request.event.zeroDebounce()) {
      LOG.debug("Provider debounce: 0")
      return Duration.ZERO
    }

    // The subclass decides the delay for ordinary typing; it is called under the same read lock as
    // this method.
    val debounce = getDefaultProviderDebounce(request)
    LOG.debug("Provider debounce: $debounce")
    return debounce
  }

  @RequiresReadLock
  fun contextCollectionDebounce(request: InlineCompletionRequest): Duration {
    if (request.event.zeroDebounce()) {
      LOG.debug("Context collection debounce: 0")
      return Duration.ZERO
    }

    val debounce = getContextCollectionDebounce(request)
    LOG.debug("Context collection debounce: $debounce")
    return debounce
  }

  @RequiresReadLock
  protected abstract fun getDefaultProviderDebounce(request: InlineCompletionRequest): Duration

  @RequiresReadLock
  protected abstract fun getContextCollectionDebounce(request: InlineCompletionRequest): Duration

  /**
   * Enter counts only as a document change whose typing is a new line; other document changes go
   * through the normal debounce.
   */
  private fun InlineCompletionEvent.zeroDebounce(): Boolean =
    this is InlineCompletionEvent.DirectCall ||
    this is InlineCompletionEvent.LookupChange ||
    isShowRemainingMultilineEvent(this) ||
    isRemDevLookupFirstLine(this) ||
    this is InlineCompletionEvent.SuggestionInserted ||
    isEnter()

  private fun InlineCompletionEvent.isEnter(): Boolean =
    this is InlineCompletionEvent.DocumentChange && typing is TypingEvent.NewLine

  companion object {
    private val LOG = MLCompletionLogger(Logger.getInstance(Companion::class.java))
  }
}
