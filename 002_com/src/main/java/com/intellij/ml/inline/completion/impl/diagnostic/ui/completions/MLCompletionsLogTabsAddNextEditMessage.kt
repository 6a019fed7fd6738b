package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions

import com.intellij.ml.inline.completion.impl.diagnostic.NextEditSessionMessage
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info.NextEditWindowTab

internal suspend fun MLCompletionsLogTabs.addNextEditMessage(message: NextEditSessionMessage) {
  val requestId = message.requestId

  val diagnosticItem = getOrCreateItem(requestId, DiagnosticItemType.NEXT_EDIT)
  updateNextEditItemRepresentation(diagnosticItem, message.payload)

  // Relies on getOrCreateItem having registered a tab for this request; if it is missing or not a
  // NextEditWindowTab, the `!!` throws.
  val sessionWindowTab = requestIdToTab[requestId] as? NextEditWindowTab
  sessionWindowTab!!.addMessage(message.payload)
}
