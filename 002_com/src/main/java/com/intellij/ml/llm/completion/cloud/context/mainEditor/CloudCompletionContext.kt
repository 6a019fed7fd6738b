package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest

/** What a cloud client sends for one request: the text around the caret, the file's path and context from other files. */
class CloudCompletionContext(
  val prefix: PStringEx,
  val suffix: PStringEx,
  val filepath: PStringEx,
  val items: List<ContextItem>,
  override val requestSnapshot: CloudCompletionRequest.Snapshot,
) : MLCompletionContext {
  /**
   * Never null; a new composer is made for each request.
   */
  companion object {
    /** The context within the default token budget. */
    suspend fun composeFrom(request: CloudCompletionRequest): CloudCompletionContext = TokenizerAwareContextComposer().compose(request)
  }
}
