/*
 * Writes one diagnostic event as a single colored line in the full-logs window console. The event
 * is first turned into a timestamped text message. All printing then runs on the EDT, where each
 * piece goes out as a separate console print with its own content type, so the bracketed header
 * and the message body get different styles.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.logs

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionEvent
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditSessionMessage
import com.intellij.ml.inline.completion.impl.diagnostic.SessionMessage
import com.intellij.ml.inline.completion.impl.diagnostic.toTextMessage
import com.intellij.ml.inline.completion.impl.diagnostic.ui.DiagnosticsColor
import com.intellij.openapi.application.EDT
import com.intellij.util.text.DateFormatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun logCompletionEvent(event: MLCompletionEvent, window: MLCompletionFullLogsWindow) {
  // Events with no text form produce null here and are skipped, so nothing is printed for them.
  val text = event.toTextMessage() ?: return
  val time = DateFormatUtil.formatTimeWithSeconds(text.time)
  // The console view is a Swing component, so the prints are switched to the EDT instead of
  // running on the caller's coroutine context.
  withContext(Dispatchers.EDT) {
    window.consoleLog.print(
      "[${time} ",
      ConsoleViewContentType.LOG_DEBUG_OUTPUT
    )
    // Only these two event kinds get a colored label; any other event prints as "[time ] message"
    // with an empty label.
    if (event is SessionMessage) {
      window.consoleLog.print(
        "COMPLETION",
        ConsoleViewContentType("COMPLETION", DiagnosticsColor.completionTextAttributes)
      )
    }
    else if (event is NextEditSessionMessage) {
      window.consoleLog.print(
        "NEXT EDIT",
        ConsoleViewContentType("NEXT_EDIT", DiagnosticsColor.nextEditTextAttributes)
      )
    }
    window.consoleLog.print(
      "] ",
      ConsoleViewContentType.LOG_DEBUG_OUTPUT
    )
    window.consoleLog.print(
      text.text + "\n",
      ConsoleViewContentType.NORMAL_OUTPUT
    )
  }
}
