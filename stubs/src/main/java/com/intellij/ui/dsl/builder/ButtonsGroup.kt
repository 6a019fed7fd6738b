// Stand-in for the host platform's group of radio buttons that chooses one value.
package com.intellij.ui.dsl.builder

import javax.swing.ButtonGroup
import javax.swing.JRadioButton

class ButtonsGroup {
  private val group = ButtonGroup()
  val values = LinkedHashMap<JRadioButton, Any?>()
  val applyCallbacks = ArrayList<() -> Unit>()

  fun <T> bind(property: MutableProperty<T>, type: Class<T>): ButtonsGroup = bind({ property.get() }, { property.set(type.cast(it)) })

  fun add(button: JRadioButton, value: Any?) {
    group.add(button)
    values[button] = value
  }
}

/** Selects the button of [getter]'s value now; apply() hands the selected button's value to [setter]. */
@Suppress("UNCHECKED_CAST")
fun <T> ButtonsGroup.bind(getter: () -> T, setter: (T) -> Unit): ButtonsGroup = also {
  val current = getter()
  values.entries.firstOrNull { it.value == current }?.key?.isSelected = true
  applyCallbacks.add { values.entries.firstOrNull { it.key.isSelected }?.let { setter(it.value as T) } }
}
