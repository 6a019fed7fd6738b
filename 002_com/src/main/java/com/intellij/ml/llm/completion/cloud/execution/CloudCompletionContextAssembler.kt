/*
 * Collects the completion context for a cloud request after waiting half of the debounce delay,
 * then reports what it got. The assembly time and contents go to the session logger, and a
 * CloudCompletionContext is also remembered by InlineCompletionDetailedService. The client decides
 * what the context contains. This object only waits, times, logs and returns it, and the result
 * may be null.
 */
package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.openapi.components.service
import com.intellij.ml.llm.completion.cloud.logs.InlineCompletionDetailedService
import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.impl.diagnostic.ContextMessage
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.inline.CloudCompletionDebounce
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlin.time.Duration
import kotlin.time.measureTimedValue

object CloudCompletionContextAssembler {
  suspend fun <Context : MLCompletionContext> assembleContextWithDelay(request: CloudCompletionRequest, client: CloudCompletionClient<Context>): Context? {
    // The debounce depends on the inline request. For example, a 200 ms debounce means a 100 ms
    // wait below.
    val debounceDelay = CloudCompletionDebounce.contextCollectionDebounce(request.parameters.inlineRequest)

    /**
     * Explicitly wait half of the context collection debounce delay before collecting the context.
     */
    delay(debounceDelay / 2)

    // measureTimedValue covers only composeContext, not the preceding delay.
    val (context, timeToAssemble) = coroutineScope {
      measureTimedValue {
        client.composeContext(request)
      }
    }

    // A new logger wrapper is built on every call, and it only records which context collector the
    // language kit uses.
    MLCompletionLogger(Logger.getInstance(CloudCompletionContextAssembler::class.java))
      .debug("Chosen context collector: ${request.languageKit.contextCollector.id}")

    // A message is fired even for a null context, so the assembly time is reported in every case.
    request.sessionLogger.fire {
      createContextMessage(context, timeToAssemble)
    }
    (context as? CloudCompletionContext)?.let { service<InlineCompletionDetailedService>().remember(it) }

    // A null context is handed back unchanged to the caller of composeContext.
    return context
  }

  /**
   * Any context that is not a CloudCompletionContext, null included, produces a message with an
   * empty prefix, suffix and path and no items, keeping only the time.
   */
  private fun createContextMessage(context: MLCompletionContext?, timeToAssemble: Duration): ContextMessage =
    if (context is CloudCompletionContext) {
      ContextMessage(
        timeToAssemble,
        context.prefix.string,
        context.suffix.string,
        context.filepath.string,
        context.items
          .map {
            // Origin and name are joined with + into the item's label, and the last argument is
            // always 0.
            ContextMessage.Item(it.filepath, it.origin + it.name, it.content, 0)
          }
          .toList()
      )
    }
    else {
      ContextMessage(timeToAssemble, "", "", "", emptyList())
    }
}
