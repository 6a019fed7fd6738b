// Stand-in for the host platform's layout bindings: a component shows the bound value now, apply() writes it back.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.AbstractButton
import kotlin.reflect.KMutableProperty0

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
