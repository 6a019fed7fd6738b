// Stand-in for the host platform's persisted settings object: properties declared with their defaults.
package com.intellij.openapi.components

import kotlin.properties.PropertyDelegateProvider

abstract class BaseState {
  private val properties = ArrayList<StoredProperty<Any>>()

  @Suppress("FunctionName")
  fun __getProperties(): List<StoredProperty<Any>> = properties

  @Suppress("UNCHECKED_CAST")
  protected fun <T> property(defaultValue: T) = PropertyDelegateProvider<BaseState, StoredProperty<T>> { _, declared ->
    StoredProperty(declared.name, defaultValue).also { properties.add(it as StoredProperty<Any>) }
  }
}
