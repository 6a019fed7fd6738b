// Stand-in for the host platform's negated boolean property: follows the property, inverted.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty

fun ObservableProperty<Boolean>.not(): ObservableProperty<Boolean> = object : ObservableProperty<Boolean> {
  override fun get(): Boolean = !this@not.get()
  override fun afterChange(listener: (Boolean) -> Unit) = this@not.afterChange { listener(!it) }
}
