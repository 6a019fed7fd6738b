/*
 * Runs a suspending computation synchronously through a cancellable blocking call, tagging it with
 * a priority chosen from the caller's situation. The dispatch-thread check, completion indicator,
 * semantic-highlighting flag and OpenTelemetry context are all read on the calling thread before
 * the coroutine starts.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.codeInsight.completion.CompletionProgressIndicator
import com.intellij.lang.javascript.highlighting.JSSemanticHighlightingVisitor
import com.intellij.lang.javascript.service.isCommandFromDispatchThread
import com.intellij.lang.typescript.compiler.TaskPriorityCoroutineContextElement
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import io.opentelemetry.context.Context
import io.opentelemetry.extension.kotlin.asContextElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

fun <T> computeInCoroutine(computation: suspend CoroutineScope.() -> T): T {
  val isFromDispatchThread = isCommandFromDispatchThread()
  val isFromCompletion = ProgressManager.getGlobalProgressIndicator() is CompletionProgressIndicator
  val isSemanticHighlighting = JSSemanticHighlightingVisitor.IS_FROM_SEMANTIC_HIGHLIGHTING.get()
  val context = Context.current()
  return runBlockingCancellable {
    // Lower values mark more urgent callers; 0 leaves the context untouched
    val priority = when {
      // The first matching case wins, so a dispatch-thread caller that is also in completion gets
      // -3.
      isFromDispatchThread -> -3
      isFromCompletion -> -2
      isSemanticHighlighting -> -1
      else -> 0
    }

    val priorityContext = if (priority != 0) {
      coroutineContext + TaskPriorityCoroutineContextElement(priority)
    } else {
      coroutineContext
    }

    // Installs the caller's captured OpenTelemetry context so the computation runs under it.
    withContext(priorityContext + context.asContextElement()) {
      computation ()
    }
  }
}
