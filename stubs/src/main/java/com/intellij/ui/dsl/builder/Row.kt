// Stand-in for the host platform's layout row: the cells of one line of a panel.
package com.intellij.ui.dsl.builder

import java.awt.event.ActionEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane

class Row {
  val cells = ArrayList<Cell<JComponent>>()
  /** A row that takes the panel's spare height. */
  var isResizable: Boolean = false
    private set

  fun resizableRow(): Row = also { isResizable = true }

  fun checkBox(text: String): Cell<javax.swing.JCheckBox> = cell(javax.swing.JCheckBox(text))

  fun textField(): Cell<javax.swing.JTextField> = cell(javax.swing.JTextField())

  /** A comment whose links run [action]. */
  fun comment(text: String, action: (javax.swing.event.HyperlinkEvent) -> Unit): Cell<JEditorPane> =
    cell(JEditorPane("text/html", "<html><body><a href='#'>$text</a></body></html>").apply {
      isEditable = false; isOpaque = false
      addHyperlinkListener { if (it.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action(it) }
    })

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { cells.add(it) }

  fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  /** A text that wraps at about [maxLineLength] characters. */
  fun text(text: String, maxLineLength: Int): Cell<JEditorPane> =
    cell(JEditorPane("text/html", "<html><body style='width: ${maxLineLength / 2}em'>$text</body></html>").apply { isEditable = false; isOpaque = false })
}
