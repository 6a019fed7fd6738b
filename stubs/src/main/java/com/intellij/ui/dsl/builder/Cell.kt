// Stand-in for the host platform's layout cell: one component of a row, with its alignment, gaps and visibility.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import javax.swing.JComponent

class Cell<out T : JComponent>(val component: T) {
  var align: Align = AlignX.LEFT
    private set
  var gaps: UnscaledGaps = UnscaledGaps()
    private set

  /** The label shown before the component. */
  var label: javax.swing.JLabel? = null
    private set

  fun align(align: Align): Cell<T> = also { this.align = align }
  fun label(text: String): Cell<T> = also { label = javax.swing.JLabel(text).apply { labelFor = component } }
  fun customize(gaps: UnscaledGaps): Cell<T> = also { this.gaps = gaps }
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  /** Runs [listener] each time the button (a check box, ...) is clicked. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = also { (component as javax.swing.AbstractButton).addActionListener { listener(component) } }

  /** Shows the component only while [predicate] holds. */
  fun visibleIf(predicate: ObservableProperty<Boolean>): Cell<T> = also {
    component.isVisible = predicate.get()
    predicate.afterChange { component.isVisible = it }
  }
}
