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

  fun align(align: Align): Cell<T> = also { this.align = align }
  fun customize(gaps: UnscaledGaps): Cell<T> = also { this.gaps = gaps }
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  /** Enables the component only while [predicate] holds. */
  fun enabledIf(predicate: ObservableProperty<Boolean>): Cell<T> = also {
    component.isEnabled = predicate.get()
    predicate.afterChange { component.isEnabled = it }
  }

  /** Shows the component only while [predicate] holds. */
  fun visibleIf(predicate: ObservableProperty<Boolean>): Cell<T> = also {
    component.isVisible = predicate.get()
    predicate.afterChange { component.isVisible = it }
  }
}
