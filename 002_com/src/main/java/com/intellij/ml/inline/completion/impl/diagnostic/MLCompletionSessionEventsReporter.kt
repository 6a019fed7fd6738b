/*
 * Sends session payloads to the dispatcher's listeners as SessionMessages that carry the request
 * id and the editor's logs container, which may be null. create takes both from an
 * InlineCompletionRequest.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer

class MLCompletionSessionEventsReporter(
  val requestId: Long,
  private val logsContainer: InlineCompletionLogsContainer?
) {
  /**
   * The payload comes as a lambda, so it is built only when some listener exists. With none, it is
   * never invoked.
   */
  fun fire(sessionMessage: () -> SessionMessagePayload) {
    if (!dispatcher.hasListeners()) {
      return
    }
    dispatcher.multicaster.onEvent(SessionMessage(requestId, logsContainer, sessionMessage()))
  }

  companion object {
    fun create(inlineRequest: InlineCompletionRequest): MLCompletionSessionEventsReporter {
      return MLCompletionSessionEventsReporter(
        inlineRequest.requestId,
        InlineCompletionLogsContainer.get(inlineRequest.editor)
      )
    }
  }
}
