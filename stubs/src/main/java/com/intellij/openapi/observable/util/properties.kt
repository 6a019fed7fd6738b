// Stand-in for the host platform's helpers over observable properties: derived values, and components bound to them.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty
import javax.swing.JComponent
import javax.swing.JLabel

/** A property whose value is [transform] of this one's, changing with it. */
fun <T, R> ObservableProperty<T>.transform(transform: (T) -> R): ObservableProperty<R> {
  val source = this
  return object : ObservableProperty<R> {
    override fun get(): R = transform(source.get())
    override fun afterChange(listener: (R) -> Unit) = source.afterChange { listener(transform(it)) }
  }
}

fun <C : JComponent> C.bindVisible(property: ObservableProperty<Boolean>): C = apply {
  isVisible = property.get()
  property.afterChange { isVisible = it }
}

fun <C : JComponent> C.bindEnabled(property: ObservableProperty<Boolean>): C = apply {
  isEnabled = property.get()
  property.afterChange { isEnabled = it }
}

/** Shows the property's text in the label. */
fun <L : JLabel> L.bind(property: ObservableProperty<String>): L = apply {
  text = property.get()
  property.afterChange { text = it }
}
