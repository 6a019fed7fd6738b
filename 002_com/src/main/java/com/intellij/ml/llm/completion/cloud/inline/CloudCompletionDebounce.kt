package com.intellij.ml.llm.completion.cloud.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.ml.inline.completion.impl.inline.MLCompletionDebounce
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** The delays of cloud completion: before asking the cloud, and before collecting its context. */
object CloudCompletionDebounce : MLCompletionDebounce() {
  /**
   * The same delay for every request; the request is not consulted.
   */
  override fun getDefaultProviderDebounce(request: InlineCompletionRequest): Duration = 150.milliseconds

  /**
   * 100 ms, which is 50 ms less than the 150 ms delay before asking the cloud.
   */
  override fun getContextCollectionDebounce(request: InlineCompletionRequest): Duration = 100.milliseconds
}
