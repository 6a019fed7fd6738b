// Stand-in for the host platform's layout row: the cells of one line of a panel.
package com.intellij.ui.dsl.builder

import java.awt.event.ActionEvent
import javax.swing.JButton
import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JRadioButton
import javax.swing.JTextField

class Row(private val group: ButtonsGroup? = null) {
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

  /** A nested panel of rows, as one cell. */
  fun panel(init: Panel.() -> Unit): Cell<DialogPanel> = cell(com.intellij.ui.dsl.builder.panel(init))

  fun text(text: String): Cell<JEditorPane> = text(text, 80)

  /** A text that wraps at about [maxLineLength] characters. */
  fun text(text: String, maxLineLength: Int): Cell<JEditorPane> =
    cell(JEditorPane("text/html", "<html><body style='width: ${maxLineLength / 2}em'>$text</body></html>").apply { isEditable = false; isOpaque = false })

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  /** A help mark that shows [description] as its tooltip. */
  fun contextHelp(description: String): Cell<JLabel> = cell(JLabel("?").apply { toolTipText = description })

  /** A radio button of the enclosing buttons group, standing for [value]. */
  fun radioButton(text: String, value: Any?): Cell<JRadioButton> = cell(JRadioButton(text)).also { group!!.add(it.component, value) }

  /** A field for whole numbers in [range]. */
  fun intTextField(range: IntRange, keyboardStep: Int? = null): Cell<JTextField> = cell(JTextField(4)).also { cell ->
    cell.validations.add { cell.component.text.toIntOrNull()?.takeIf { it in range } != null }
  }

  fun layout(rowLayout: RowLayout): Row = this
}
