/*
 * Chooses a completion client by fetching the available completion profiles once, then asking each
 * registered strategy in extension-list order until one returns a client. The whole search is
 * bounded by a 100 ms timeout, after which select returns null, the same result as when no
 * strategy matches.
 */
package com.intellij.ml.llm.completion.cloud.client.selection

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.impl.to
import com.intellij.ml.llm.completion.impl.CloudCompletionNetworkUtilsImpl
import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.annotations.TestOnly
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Contract:
 * - [prioritizedStrategies] returns a list of suitable strategies ordered by priority (descending)
 */
object ModelClientSelector {
  private val SELECTION_TIMEOUT = 100.toDuration(DurationUnit.MILLISECONDS)

  private val EP_NAME: ExtensionPointName<ClientSelectionStrategy> =
    ExtensionPointName("com.intellij.ml.llm.completion.clientSelectionStrategy")

  suspend fun select(request: CloudCompletionRequest): CloudCompletionClient<*>? =
    withTimeoutOrNull(SELECTION_TIMEOUT) {
      selectConfiguredModelOrNull(request)
    }

  private suspend fun selectConfiguredModelOrNull(request: CloudCompletionRequest): CloudCompletionClient<*>? {
    // The same profile list is passed to every strategy in this selection.
    val profiles = CloudCompletionNetworkUtilsImpl.getAvailableCompletionProfiles().map { it.to() }
    for (strategy in prioritizedStrategies) {
      // A strategy that applies but resolves null does not end the loop; the next strategy is
      // tried.
      val client = strategy.selectIfApplicable(request, profiles)
      if (client != null) {
        return client
      }
    }

    return null
  }

  private val prioritizedStrategies: List<ClientSelectionStrategy>
    get() = EP_NAME.extensionList

  @get:TestOnly
  val strategies: List<ClientSelectionStrategy>
    get() = prioritizedStrategies
}
