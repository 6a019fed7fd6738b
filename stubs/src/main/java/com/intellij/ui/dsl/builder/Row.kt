// Stand-in for the host platform's layout row: the cells of one line of a panel, its gaps above and below, shown or
// hidden as a whole.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JButton
import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.event.HyperlinkEvent

class Row(private val group: ButtonsGroup? = null) {
  val cells = ArrayList<Cell<JComponent>>()
  var gaps: UnscaledGapsY = UnscaledGapsY()
    private set
  var isResizable: Boolean = false
    private set


  /** How many steps the row is set in. */
  var indent: Int = 0

  fun checkBox(text: String): Cell<com.intellij.ui.components.JBCheckBox> = cell(com.intellij.ui.components.JBCheckBox(text))

  fun textField(): Cell<com.intellij.ui.components.JBTextField> = cell(com.intellij.ui.components.JBTextField())

  /** A comment whose links run [action]. */
  fun comment(text: String, action: (javax.swing.event.HyperlinkEvent) -> Unit): Cell<JEditorPane> =
    cell(JEditorPane("text/html", "<html><body><a href='#'>$text</a></body></html>").apply {
      isEditable = false; isOpaque = false
      addHyperlinkListener { if (it.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action(it) }
    })

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { cells.add(it) }

  /** A text area, growing with its text. */
  fun textArea(): Cell<com.intellij.ui.components.JBTextArea> = cell(com.intellij.ui.components.JBTextArea())

  /** A combo box of [items], each shown as [renderer] draws it. */
  fun <T> comboBox(items: Collection<T>, renderer: javax.swing.ListCellRenderer<in T?>? = null): Cell<com.intellij.openapi.ui.ComboBox<T>> {
    @Suppress("UNCHECKED_CAST")
    val box = com.intellij.openapi.ui.ComboBox((items as Collection<Any?>).toTypedArray() as Array<T>)
    if (renderer != null) box.renderer = renderer
    return cell(box)
  }

  /** Shows the row's cells only while [predicate] holds. */
  fun visibleIf(predicate: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Row = also { cells.forEach { it.visibleIf(predicate) } }

  fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row = also { cells.forEach { it.visibleIf(predicate) } }

  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row = also { cells.forEach { it.enabledIf(predicate) } }


  fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  /** A nested panel of rows, as one cell. */
  fun panel(init: Panel.() -> Unit): Cell<DialogPanel> = cell(com.intellij.ui.dsl.builder.panel(init))

  fun text(text: String): Cell<JEditorPane> = text(text, 80)

  /** A text that wraps at about [maxLineLength] characters. */
  fun text(text: String, maxLineLength: Int): Cell<JEditorPane> = text(text, maxLineLength, HyperlinkEventAction.HTML_HYPERLINK_INSTANCE)

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  /** A grey note. */
  fun comment(text: String): Cell<JLabel> = cell(JLabel(text).apply { foreground = java.awt.Color.GRAY })

  fun textFieldWithBrowseButton(browseDialogTitle: String): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> =
    cell(com.intellij.openapi.ui.TextFieldWithBrowseButton(browseDialogTitle))

  fun <T> comboBox(items: Collection<T>): Cell<com.intellij.openapi.ui.ComboBox<T>> = cell(com.intellij.openapi.ui.ComboBox(items.toTypedArray<Any?>() as Array<T>))

  var topGap: TopGap? = null
    private set

  fun topGap(gap: TopGap): Row = also { topGap = gap }

  /** A help mark that shows [description] as its tooltip. */
  fun contextHelp(description: String): Cell<JLabel> = cell(JLabel("?").apply { toolTipText = description })

  /** A radio button of the enclosing buttons group, standing for [value]. */
  fun radioButton(text: String, value: Any?): Cell<JRadioButton> = cell(JRadioButton(text)).also { group!!.add(it.component, value) }

  /** A field for whole numbers in [range]. */
  fun intTextField(range: IntRange, keyboardStep: Int? = null): Cell<JTextField> = cell(JTextField(4)).also { cell ->
    cell.validations.add { cell.component.text.toIntOrNull()?.takeIf { it in range } != null }
  }

  /**
   * Ignored here; the platform lines the row's cells up by this layout.
   */
  fun layout(rowLayout: RowLayout): Row = this

  /** A text that wraps at about [maxLineLength] characters; its links run [action]. */
  fun text(text: String, maxLineLength: Int = 80, action: HyperlinkEventAction): Cell<JEditorPane> {
    val width = if (maxLineLength < 1000) " style='width: ${maxLineLength / 2}em'" else ""
    return cell(JEditorPane("text/html", "<html><body$width>$text</body></html>").apply {
      isEditable = false; isOpaque = false
      addHyperlinkListener { if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) action.hyperlinkActivated(it) }
    })
  }

  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  /** A flat button that looks like a link and runs [action]. */
  fun link(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = cell(JButton(text).apply {
    isBorderPainted = false; isContentAreaFilled = false
    addActionListener { action(it) }
  })

  fun placeholder(): Placeholder = Placeholder(cell(Placeholder.holder()))

  fun customize(gaps: UnscaledGapsY): Row = also { this.gaps = gaps }

  /** The row takes the height the panel has to spare. */
  fun resizableRow(): Row = also { isResizable = true }

  fun visible(isVisible: Boolean): Row = also { cells.forEach { it.component.isVisible = isVisible } }
}
