/*
 * Shows completion events in a read-only text pane by giving logCompletionEvent a console view
 * whose print calls append styled text to that pane. A listener puts each event into an unbounded
 * channel, and a coroutine in the diagnostics scope reads them in arrival order. Disposing the
 * window closes the channel, so the loop ends after the events still queued are printed.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.logs

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionEvent
import com.intellij.ml.inline.completion.impl.diagnostic.addMLCompletionEventsListener
import com.intellij.ml.inline.completion.impl.diagnostic.ui.DiagnosticsUpdateService
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollPane
import javax.swing.JComponent
import javax.swing.JTextPane
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/** All ML completion events as lines of a console, in the order they came. */
class MLCompletionFullLogsWindow(parentDisposable: Disposable) : Disposable {
  private val text = JTextPane().apply { isEditable = false }

  val consoleLog: ConsoleView = object : ConsoleView {
    override fun print(text: String) = print(text, ConsoleViewContentType.NORMAL_OUTPUT)

    override fun print(text: String, contentType: ConsoleViewContentType) {
      val style = SimpleAttributeSet()
      contentType.attributes?.foregroundColor?.let { StyleConstants.setForeground(style, it) }
      // Bold only when the content type's font style has the BOLD bit: BOLD or ITALIC (1 or 2)
      // gives 1, which is not 0, so it is bold.
      contentType.attributes?.let { StyleConstants.setBold(style, it.fontType and java.awt.Font.BOLD != 0) }
      // Inserts at the current end of the document, so each print follows the previous one; the
      // label is needed because the parameter text shadows the pane field.
      this@MLCompletionFullLogsWindow.text.document.let { it.insertString(it.length, text, style) }
    }
  }

  val component: JComponent = JBScrollPane(text)

  /** The events heard, printed one after the other in the order they came. */
  private val events = Channel<MLCompletionEvent>(Channel.UNLIMITED)

  init {
    Disposer.register(parentDisposable, this)
    // trySend on an unlimited channel never suspends, so the listener returns at once and printing
    // happens in the coroutine.
    addMLCompletionEventsListener({ events.trySend(it) }, this)
    DiagnosticsUpdateService.getInstance().diagnosticsScope.launch {
      for (event in events) logCompletionEvent(event, this@MLCompletionFullLogsWindow)
    }
  }

  /** The text printed so far. */
  val printed: String get() = text.text

  override fun dispose() {
    events.close()
  }
}
