package com.intellij.ml.inline.completion.impl.diagnostic.ui.logs

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ml.inline.completion.impl.diagnostic.addMLCompletionEventsListener
import com.intellij.ml.inline.completion.impl.diagnostic.ui.DiagnosticsUpdateService
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollPane
import javax.swing.JComponent
import javax.swing.JTextPane
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants
import kotlinx.coroutines.launch

/** All ML completion events as lines of a console, in the order they came. */
class MLCompletionFullLogsWindow(parentDisposable: Disposable) : Disposable {
  private val text = JTextPane().apply { isEditable = false }

  val consoleLog: ConsoleView = object : ConsoleView {
    override fun print(text: String) = print(text, ConsoleViewContentType.NORMAL_OUTPUT)

    override fun print(text: String, contentType: ConsoleViewContentType) {
      val style = SimpleAttributeSet()
      contentType.attributes?.foregroundColor?.let { StyleConstants.setForeground(style, it) }
      contentType.attributes?.let { StyleConstants.setBold(style, it.fontType and java.awt.Font.BOLD != 0) }
      this@MLCompletionFullLogsWindow.text.document.let { it.insertString(it.length, text, style) }
    }
  }

  val component: JComponent = JBScrollPane(text)

  init {
    Disposer.register(parentDisposable, this)
    addMLCompletionEventsListener({ event -> DiagnosticsUpdateService.getInstance().diagnosticsScope.launch { logCompletionEvent(event, this@MLCompletionFullLogsWindow) } }, this)
  }

  /** The text printed so far. */
  val printed: String get() = text.text

  override fun dispose() {}
}
