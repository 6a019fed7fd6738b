package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions

import com.intellij.ml.inline.completion.impl.diagnostic.SessionMessage
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info.CompletionsWindowTabs

internal suspend fun MLCompletionsLogTabs.addCompletionMessage(message: SessionMessage) {
  val requestId = message.requestId

  val completionLogItem = getOrCreateItem(requestId, DiagnosticItemType.COMPLETION)
  updateCompletionItemRepresentation(completionLogItem, message.payload)

  // Relies on getOrCreateItem having registered a tab for this request; if it is missing or not a
  // CompletionsWindowTabs, the `!!` throws.
  val sessionWindowTab = requestIdToTab[requestId] as? CompletionsWindowTabs
  sessionWindowTab!!.addMessage(message.payload)
}
