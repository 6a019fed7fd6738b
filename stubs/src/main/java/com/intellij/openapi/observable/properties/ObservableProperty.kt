// Stand-in for the host platform's observable property: a value whose changes can be listened to.
package com.intellij.openapi.observable.properties

interface ObservableProperty<T> {
  fun get(): T
  fun afterChange(listener: (T) -> Unit)
}
