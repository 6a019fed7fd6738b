// Stand-in for the host platform's property of a persisted settings object: its name, value and default.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StoredProperty<T>(val name: String, private val defaultValue: T) : ReadWriteProperty<BaseState, T> {
  private var value = defaultValue

  override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value
  override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) { this.value = value }

  fun isEqualToDefault(): Boolean = value == defaultValue
}
