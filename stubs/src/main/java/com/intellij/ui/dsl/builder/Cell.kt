// Stand-in for the host platform's layout cell: one component of a row, with its alignment, gaps, visibility and bindings.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JTextField

class Cell<out T : JComponent>(val component: T) {
  var align: Align = AlignX.LEFT
    private set
  var gaps: UnscaledGaps = UnscaledGaps()
    private set
  val applyCallbacks = ArrayList<() -> Unit>()
  val validations = ArrayList<() -> Boolean>()

  /** The label shown before the component. */
  var label: javax.swing.JLabel? = null
    private set

  fun align(align: Align): Cell<T> = also { this.align = align }
  fun label(text: String): Cell<T> = also { label = javax.swing.JLabel(text).apply { labelFor = component } }
  fun customize(gaps: UnscaledGaps): Cell<T> = also { this.gaps = gaps }
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }
  fun enabled(isEnabled: Boolean): Cell<T> = also { component.isEnabled = isEnabled }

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

  /** Runs [listener] each time the button (a check box, ...) is clicked. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = also { (component as javax.swing.AbstractButton).addActionListener { listener(component) } }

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
