// Stand-in for the host platform's layout row: the cells of one line of a panel.
package com.intellij.ui.dsl.builder

import java.awt.event.ActionEvent
import javax.swing.JButton
import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent
import javax.swing.JEditorPane

class Row {
  val cells = ArrayList<Cell<JComponent>>()

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { cells.add(it) }

  fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  /** A nested panel of rows, as one cell. */
  fun panel(init: Panel.() -> Unit): Cell<DialogPanel> = cell(com.intellij.ui.dsl.builder.panel(init))

  fun text(text: String): Cell<JEditorPane> = text(text, 80)

  /** A text that wraps at about [maxLineLength] characters. */
  fun text(text: String, maxLineLength: Int): Cell<JEditorPane> =
    cell(JEditorPane("text/html", "<html><body style='width: ${maxLineLength / 2}em'>$text</body></html>").apply { isEditable = false; isOpaque = false })
}
