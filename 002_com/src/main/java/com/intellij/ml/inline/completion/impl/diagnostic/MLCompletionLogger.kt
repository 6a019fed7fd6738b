/*
 * Wraps a Logger so that each logged message can also reach the listeners of the shared dispatcher
 * as a TextMessage stamped with the current time. Every public method writes through the wrapped
 * Logger first. It then hands text or the throwable's string to sendTextMessage. The exception is
 * errorIfNotMessage, which forwards only when the Promises check returns true.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.concurrency.Promises

internal class MLCompletionLogger(private val log: Logger) {
  fun errorIfNotMessage(throwable: Throwable) {
    if (Promises.errorIfNotMessage(log, throwable)) {
      sendTextMessage(throwable.toString())
    }
  }

  fun error(throwable: Throwable) {
    log.error(throwable)
    sendTextMessage(throwable.toString())
  }

  fun error(text: String, throwable: Throwable) {
    log.error(text, throwable)
    sendTextMessage(text)
  }

  fun debug(text: String) {
    log.debug(text)
    sendTextMessage(text)
  }

  fun info(text: String) {
    log.info(text)
    sendTextMessage(text)
  }

  fun warn(text: String) {
    log.warn(text)
    sendTextMessage(text)
  }

  fun warn(text: String, throwable: Throwable) {
    log.warn(text, throwable)
    sendTextMessage(text)
  }

  private fun sendTextMessage(text: String) {
    // With no listeners, the method returns before reading the clock or building a message.
    if (!dispatcher.hasListeners()) {
      return
    }
    val message = TextMessage(text, System.currentTimeMillis())
    dispatcher.getMulticaster().onEvent(message)
  }
}
