/*
 * Decides how long inline ML completion waits before calling the provider and before collecting
 * context. Both public methods first run a shared test for events that need no wait and return
 * zero for those. Otherwise they defer to the subclass's abstract default and log the value they
 * chose. The subclass hooks and the public methods all require a read lock.
 */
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
  protected abstract fun getDefaultProviderDebounce(request: InlineCompletionRequest): Duration

  @RequiresReadLock
  protected abstract fun getContextCollectionDebounce(request: InlineCompletionRequest): Duration

  @RequiresReadLock
  fun providerDebounce(request: InlineCompletionRequest): Duration {
    // For example, a DirectCall event returns Duration.ZERO without consulting
    // getDefaultProviderDebounce.
    if (zeroDebounce(request.event)) {
      LOG.debug("Provider debounce: 0")
      return Duration.ZERO
    }

    val providerDebounce = getDefaultProviderDebounce(request)

    LOG.debug("Provider debounce: $providerDebounce")
    return providerDebounce
  }

  @RequiresReadLock
  fun contextCollectionDebounce(request: InlineCompletionRequest): Duration {
    // This is the same test as for the provider, so a zero-wait event skips both delays.
    if (zeroDebounce(request.event)) {
      LOG.debug("Context collection debounce: 0")
      return Duration.ZERO
    }

    val debounce = getContextCollectionDebounce(request)

    LOG.debug("Context collection debounce: $debounce")
    return debounce
  }

  // Events that are handled without any debounce delay
  private fun zeroDebounce(event: InlineCompletionEvent): Boolean {
    // The checks are joined with OR, so matching any one of them makes the wait zero.
    return event is InlineCompletionEvent.DirectCall ||
           event is InlineCompletionEvent.LookupChange ||
           isShowRemainingMultilineEvent(event) ||
           isRemDevLookupFirstLine(event) ||
           event is InlineCompletionEvent.SuggestionInserted ||
           isEnter(event)
  }

  /**
   * Only a typed newline counts, and other document changes fall through to the subclass's value.
   */
  private fun isEnter(event: InlineCompletionEvent): Boolean {
    if (event !is InlineCompletionEvent.DocumentChange) return false

    return event.typing is TypingEvent.NewLine
  }

  companion object {
    /**
     * Here this::class is the companion object's class, and the platform logger is wrapped in
     * MLCompletionLogger.
     */
    private val LOG = MLCompletionLogger(Logger.getInstance(this::class.java))
  }
}
