// Stand-in for the host platform's layout cell: one component of a row, with its alignment, gaps and visibility.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JComponent

class Cell<out T : JComponent>(val component: T) : CellBase<Cell<T>> {
  var align: Align = AlignX.LEFT
    private set
  var gaps: UnscaledGaps = UnscaledGaps()
    private set
  var rightGap: RightGap? = null
    private set

  override fun align(align: Align): Cell<T> = also { this.align = align }
  override fun customize(gaps: UnscaledGaps): Cell<T> = also { this.gaps = gaps }
  fun gap(rightGap: RightGap): Cell<T> = also { this.rightGap = rightGap }
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  /** Shows the component only while [predicate] holds. */
  fun visibleIf(predicate: ObservableProperty<Boolean>): Cell<T> = also {
    component.isVisible = predicate.get()
    predicate.afterChange { component.isVisible = it }
  }

  /** Enables the component only while [predicate] holds. */
  fun enabledIf(predicate: ComponentPredicate): Cell<T> = also {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
  }
}
