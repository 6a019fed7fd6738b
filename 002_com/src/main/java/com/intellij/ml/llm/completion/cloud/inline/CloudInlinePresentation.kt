package com.intellij.ml.llm.completion.cloud.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.ml.inline.completion.impl.inline.MLCompletionInsertHandler
import com.intellij.ml.inline.completion.impl.inline.MLCompletionSuggestionUpdateManager
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.logs.CloudSpecificLogs
import com.intellij.openapi.util.registry.Registry

/** How cloud suggestions present themselves: the name shown in the suggestion's tooltip. */
object CloudInlineCompletionProviderPresentation {
  /**
   * A plain literal, not taken from a message bundle, so it reads the same in every locale.
   */
  val displayName: String get() = "Cloud Code Completion"
}

/** After a cloud suggestion is inserted: the caret moves as the suggestion says. */
class CloudInlineCompletionInsertHandler(providerId: InlineCompletionProviderID) : MLCompletionInsertHandler(providerId)

/** Keeps a cloud suggestion while the user types into it. */
class CloudSuggestionUpdateManager(providerId: InlineCompletionProviderID) : MLCompletionSuggestionUpdateManager(providerId)

/** Shows that a cloud request is running while [displayDuring] waits for its answer. */
internal class CloudInlineProgressIndicator(private val request: CloudCompletionRequest) {
  /**
   * Suspends as long as block does and returns its result; an exception or cancellation from block
   * reaches the caller unchanged.
   */
  suspend fun <T> displayDuring(block: suspend () -> T): T = block()
}

/** Whether typing (a backspace) may start a cloud completion: the registry flag `completion.cloud.trigger.on.typing`. */
internal fun canCompletionTriggerOnTyping(): Boolean = Registry.`is`("completion.cloud.trigger.on.typing", false)

/** Marks the session's logs as shared with the cloud side. */
internal fun InlineCompletionLogsContainer.setCloudLogsShare() = add(CloudSpecificLogs.CLOUD_LOGS_SHARE.with(true))
