// Stand-in for the host platform's layout bindings: a component shows the bound value now, apply() writes it back (or,
// bound to an observable property, each edit does); action buttons.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.AbstractButton
import kotlin.reflect.KMutableProperty0
import javax.swing.text.JTextComponent

fun <T : AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = also { component.isSelected = value }

fun Cell<TextFieldWithBrowseButton>.bindText(property: KMutableProperty0<String>): Cell<TextFieldWithBrowseButton> = also {
  component.text = property.get()
  applyCallbacks.add { if (validations.all { it() }) property.set(component.text) }
}

fun <T> Cell<ComboBox<T>>.bindItem(property: MutableProperty<T?>): Cell<ComboBox<T>> = also {
  component.selectedItem = property.get()
  @Suppress("UNCHECKED_CAST")
  applyCallbacks.add { property.set(component.selectedItem as T?) }
}

/** The component shows [getter]'s text; apply() hands what it holds to [setter]. */
fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> = also {
  component.text = getter()
  applyCallbacks.add { setter(component.text) }
}

/** The component shows the property's text, and what is typed into it is set to the property. */
fun <T : JTextComponent> Cell<T>.bindText(property: com.intellij.openapi.observable.properties.AtomicProperty<String>): Cell<T> = also {
  component.text = property.get()
  property.afterChange { if (component.text != it) component.text = it }
  component.document.addDocumentListener(object : javax.swing.event.DocumentListener {
    override fun insertUpdate(e: javax.swing.event.DocumentEvent) = property.set(component.text)
    override fun removeUpdate(e: javax.swing.event.DocumentEvent) = property.set(component.text)
    override fun changedUpdate(e: javax.swing.event.DocumentEvent) = property.set(component.text)
  })
}

/** A button of [action]'s icon (its text as tooltip) that performs it. */
fun Row.actionButton(action: com.intellij.openapi.actionSystem.AnAction): Cell<javax.swing.JButton> =
  cell(javax.swing.JButton(action.templatePresentation.icon).apply {
    toolTipText = action.templateText
    addActionListener {
      action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, null, "toolbar") { null })
    }
  })

/** The text area shows [rows] lines. */
fun <T : javax.swing.JTextArea> Cell<T>.rows(rows: Int): Cell<T> = also { component.rows = rows }

/** The combo box's choice is kept in [property]. */
fun <T, C : javax.swing.JComboBox<T>> Cell<C>.bindItem(property: kotlin.reflect.KMutableProperty0<T?>): Cell<C> = also {
  // Unlike the platform, this stub never shows the property's value in the box, and writes each
  // choice at once rather than on apply().
  @Suppress("UNCHECKED_CAST")
  component.addActionListener { property.set(component.selectedItem as T?) }
}
