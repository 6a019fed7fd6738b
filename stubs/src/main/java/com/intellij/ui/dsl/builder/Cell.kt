// Stand-in for the host platform's layout cell: one component of a row, with its alignment, gaps, visibility and bindings.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JTextField

class Cell<out T : JComponent>(val component: T) : CellBase<Cell<T>> {
  var align: Align = AlignX.LEFT
    private set
  var gaps: UnscaledGaps = UnscaledGaps()
    private set
  var rightGap: RightGap? = null
    private set
  val applyCallbacks = ArrayList<() -> Unit>()
  val validations = ArrayList<() -> Boolean>()

  /** The label shown before the component. */
  var label: javax.swing.JLabel? = null
    private set

  fun label(text: String): Cell<T> = also { label = javax.swing.JLabel(text).apply { labelFor = component } }
  override fun align(align: Align): Cell<T> = also { this.align = align }
  override fun customize(gaps: UnscaledGaps): Cell<T> = also { this.gaps = gaps }
  fun gap(rightGap: RightGap): Cell<T> = also { this.rightGap = rightGap }
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }
  fun enabled(isEnabled: Boolean): Cell<T> = also { component.isEnabled = isEnabled }

  /** The cell takes the room left in its row. */
  fun resizableColumn(): Cell<T> = align(AlignX.FILL)

  /** Calls [listener] after each edit of the component's text (or each change of its selection). */
  fun onChanged(listener: (T) -> Unit): Cell<T> = also {
    val text = (component as? com.intellij.openapi.ui.TextFieldWithBrowseButton)?.textField ?: component as? javax.swing.text.JTextComponent
    if (text != null) text.document.addDocumentListener(object : javax.swing.event.DocumentListener {
      override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener(component)
      override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener(component)
      override fun changedUpdate(e: javax.swing.event.DocumentEvent) = listener(component)
    })
    else (component as? AbstractButton)?.addItemListener { listener(component) }
  }

  /** On apply, [validation] of the component; a problem found keeps its value from being written. */
  fun validationOnApply(validation: (T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> = also { validations.add { validation(component) == null } }

  /** Enables the component only while [predicate] holds. */
  fun enabledIf(predicate: ComponentPredicate): Cell<T> = also {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
  }

  /** Enables the component only while [predicate] holds. */
  fun enabledIf(predicate: ObservableProperty<Boolean>): Cell<T> = also {
    component.isEnabled = predicate.get()
    predicate.afterChange { component.isEnabled = it }
  }

  /** Shows the component (and its comment) only while [predicate] holds. */
  fun visibleIf(predicate: ComponentPredicate): Cell<T> = also {
    // The label stays visible here, unlike the platform, which hides it with the component.
    listOfNotNull(component, comment).forEach { it.isVisible = predicate() }
    predicate.addListener { visible -> listOfNotNull(component, comment).forEach { it.isVisible = visible } }
  }

  /** The grey note shown beside the component; its links run [action]. */
  var comment: JComponent? = null
    private set

  fun comment(text: String, action: ((javax.swing.event.HyperlinkEvent) -> Unit)? = null): Cell<T> = also {
    comment = javax.swing.JEditorPane("text/html", "<html><body style='color: gray'>$text</body></html>").apply {
      isEditable = false; isOpaque = false
      if (action != null) addHyperlinkListener { if (it.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action(it) }
    }
  }

  /** Shows the component only while [predicate] holds. */
  fun visibleIf(predicate: ObservableProperty<Boolean>): Cell<T> = also {
    component.isVisible = predicate.get()
    predicate.afterChange { component.isVisible = it }
  }
}

/** Whether the button is selected, as it changes. */
val Cell<AbstractButton>.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = component.isSelected
    override fun addListener(listener: (Boolean) -> Unit) = component.addChangeListener { listener(component.isSelected) }
  }

/** Shows [getter]'s number now; apply() hands a valid typed number to [setter]. */
fun <T : JTextField> Cell<T>.bindIntText(getter: () -> Int, setter: (Int) -> Unit): Cell<T> = also {
  component.text = getter().toString()
  applyCallbacks.add { if (validations.all { it() }) setter(component.text.toInt()) }
}
