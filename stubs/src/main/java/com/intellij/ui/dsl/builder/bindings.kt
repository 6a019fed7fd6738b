// Stand-in for the host platform's layout-cell helpers: cells bound to properties (they show the value), action buttons.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import javax.swing.text.JTextComponent

fun <T : JTextComponent> Cell<T>.bindText(property: ObservableProperty<String>): Cell<T> = also {
  component.text = property.get()
  property.afterChange { component.text = it }
}

/** A button of [action]'s icon (its text as tooltip) that performs it. */
fun Row.actionButton(action: com.intellij.openapi.actionSystem.AnAction): Cell<javax.swing.JButton> =
  cell(javax.swing.JButton(action.templatePresentation.icon).apply {
    toolTipText = action.templateText
    addActionListener {
      action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, null, "toolbar") { null })
    }
  })
