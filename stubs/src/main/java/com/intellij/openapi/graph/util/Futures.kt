// Stand-in for the host's graph-library wrapper future helpers.
package com.intellij.openapi.graph.util

import com.intellij.openapi.diagnostic.Logger
import java.util.function.BiConsumer

object Futures {
  /** Runs [action] on the event dispatch thread inside a write action. */
  @JvmStatic fun <T> runWriteActionAsync(action: Runnable): java.util.concurrent.CompletableFuture<T> =
    java.util.concurrent.CompletableFuture.supplyAsync({ com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(action); null },
                                                       javax.swing.SwingUtilities::invokeLater)

  /** Logs the failure of a future as the error [reportMaker] makes of it. */
  @JvmStatic fun <T> logIfFailed(loggerClass: Class<*>, reportMaker: java.util.function.Function<Throwable, Throwable>): BiConsumer<T, Throwable?> =
    BiConsumer { _, error -> if (error != null) Logger.getInstance(loggerClass).error(reportMaker.apply(error)) }

  /** Runs [task] on a pooled thread with a progress of its own, and completes [result] as the stage it gives completes. */
  @JvmStatic fun runAsyncProgressInBackground(result: java.util.concurrent.CompletableFuture<Void>, project: com.intellij.openapi.project.Project,
                                              title: String, canBeCancelled: Boolean,
                                              task: java.util.function.Function<com.intellij.openapi.progress.ProgressIndicator, out java.util.concurrent.CompletionStage<Void>>) {
    val progress = com.intellij.openapi.progress.EmptyProgressIndicator().also { it.text = title }
    java.util.concurrent.CompletableFuture.supplyAsync { task.apply(progress) }.thenCompose { it }
      .whenComplete { _, error -> if (error != null) result.completeExceptionally(error) else result.complete(null) }
  }

  /** Logs the failure of a future, as an error of [loggerClass]'s log. */
  @JvmStatic fun <T> logIfFailed(loggerClass: Class<*>): BiConsumer<T, Throwable?> =
    BiConsumer { _, error -> if (error != null) Logger.getInstance(loggerClass).error(error) }
}
