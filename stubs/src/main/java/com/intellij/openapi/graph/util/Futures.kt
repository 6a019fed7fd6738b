// Stand-in for the host's graph-library wrapper future helpers.
package com.intellij.openapi.graph.util

import com.intellij.openapi.diagnostic.Logger
import java.util.function.BiConsumer

object Futures {
  /** Logs the failure of a future, as an error of [loggerClass]'s log. */
  @JvmStatic fun <T> logIfFailed(loggerClass: Class<*>): BiConsumer<T, Throwable?> =
    BiConsumer { _, error -> if (error != null) Logger.getInstance(loggerClass).error(error) }
}
