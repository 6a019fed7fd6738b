// Stand-in for the host platform's check-box bindings: the box shows a value and writes it back when clicked.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import javax.swing.JCheckBox

fun Cell<JCheckBox>.bindSelected(property: AtomicBooleanProperty): Cell<JCheckBox> = also {
  component.isSelected = property.get()
  property.afterChange { if (component.isSelected != it) component.isSelected = it }
  component.addItemListener { property.set(component.isSelected) }
}

fun Cell<JCheckBox>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<JCheckBox> = also {
  component.isSelected = getter()
  component.addItemListener { setter(component.isSelected) }
}

