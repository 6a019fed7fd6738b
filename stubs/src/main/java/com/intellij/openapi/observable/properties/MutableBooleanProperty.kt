// Stand-in for the host platform's boolean property that can be set.
package com.intellij.openapi.observable.properties

interface MutableBooleanProperty : ObservableProperty<Boolean> {
  fun set(value: Boolean)
}
