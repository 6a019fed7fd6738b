/*
 * Prints debugger console messages into a web console view. While no view can be obtained, print
 * requests are queued as closures and replayed in order once one appears. The lock guards that
 * queue and lastMessageData, the data of the previous message. lastMessageData lets consecutive
 * equal messages raise a repeat count instead of printing again.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import com.intellij.xdebugger.impl.XDebugSessionImpl
import org.jetbrains.debugger.Vm
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write

internal class LegacyConsolePrinter(
  val debugProcess: JavaScriptDebugProcess<*>,
  private val settings: ConsolePrinterSettings
): ConsolePrinter {
  val lock = ReentrantReadWriteLock()

  private var lastMessageData: Any? = null

  private val consoleView get(): ConsoleView? = getConsoleView()

  /**
   * Yields null when printing is disabled, when an XDebugSessionImpl has no tab yet, or when the
   * view is not a WebConsole; any null makes submitMessage queue the request.
   */
  private fun getConsoleView(notifyEdited: Boolean = false): WebConsole? {
    if (!enabled) {
      return null
    }

    val session = debugProcess.session
    if (session is XDebugSessionImpl && session.sessionTab == null) {
      return null
    }

    return debugProcess.getJSConsoleView(notifyEdited) as? WebConsole
  }

  override var enabled = true

  private val requestsQueue = mutableListOf<() -> Unit>()

  override suspend fun <T: Any> submitMessage(vm: Vm, flushNow: Boolean, messageData: T, messageFactory: (T) -> ConsoleMessage) {
    // With data "a" submitted twice in a row, the second call only increments the last message's
    // repeat count.
    if (settings.messageDataEquals(lastMessageData, messageData)) {
      submitMessage(vm, flushNow) {
        getConsoleView(notifyEdited = true)?.increaseLastMessageRepeatCount()
      }
    }
    else {
      submitMessage(vm, flushNow) {
        messageFactory(messageData).print(this)
      }
    }
    // Must run after the inner submitMessage, which resets lastMessageData to null.
    lastMessageData = messageData
  }

  override suspend fun submitMessage(vm: Vm, flushNow: Boolean, block: ConsoleMessageBuilder.() -> Unit) {
    if (consoleView == null) {
      // When disabled, the message is dropped rather than queued.
      if (enabled) {
        lock.write {
          requestsQueue.add {
            printMessage(vm, block)
          }
          lastMessageData = null
        }
      }
      return
    }

    // Drains anything queued before the view existed first, so queued messages appear before this one.
    flush()

    lock.write {
      printMessage(vm, block)
      lastMessageData = null
    }
  }

  /**
   * Clears both the edited-notified view and the plain view, and discards queued requests so they
   * never print.
   */
  override suspend fun clear() {
    lock.write {
      getConsoleView(notifyEdited = true)?.clear()
      debugProcess.consoleCleared()
      consoleView?.clear()
      requestsQueue.clear()
      lastMessageData = null
    }
  }

  override suspend fun start() {
    flush()
  }

  override suspend fun stop() {

  }

  private fun printMessage(vm: Vm, block: ConsoleMessageBuilder.() -> Unit) {
    // consoleView must not be null
    val messageBuilder = getConsoleView(notifyEdited = true)!!.getMessageBuilder(vm)
    block(messageBuilder)
    messageBuilder.flush()
  }

  private fun flush() {
    if (requestsQueue.isEmpty()) {
      return
    }
    lock.write {
      for (requestFn in requestsQueue) {
        requestFn()
      }
      requestsQueue.clear()
    }
  }
}
