// Stand-in for the host platform's check-box bindings: the box shows a value and writes it back when clicked.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import javax.swing.JCheckBox

fun Cell<JCheckBox>.bindSelected(property: AtomicBooleanProperty): Cell<JCheckBox> = also {
  component.isSelected = property.get()
  property.afterChange { if (component.isSelected != it) component.isSelected = it }
  component.addItemListener { property.set(component.isSelected) }
}

fun Cell<JCheckBox>.bindSelected(property: com.intellij.openapi.observable.properties.MutableBooleanProperty): Cell<JCheckBox> = also {
  component.isSelected = property.get()
  property.afterChange { if (component.isSelected != it) component.isSelected = it }
  component.addItemListener { property.set(component.isSelected) }
}

/** Shows the property's value; apply() writes the box's state to it. */
fun Cell<JCheckBox>.bindSelected(property: kotlin.reflect.KMutableProperty0<Boolean>): Cell<JCheckBox> = also {
  component.isSelected = property.get()
  applyCallbacks.add { property.set(component.isSelected) }
}

fun Cell<JCheckBox>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<JCheckBox> = also {
  component.isSelected = getter()
  component.addItemListener { setter(component.isSelected) }
}

