// Stand-in for the host platform's persistent component: a service whose state the settings store saves and loads.
package com.intellij.openapi.components

interface PersistentStateComponent<T : Any> {
  fun getState(): T?
  fun loadState(state: T)
  /** Called instead of loadState when the store holds nothing for the component. */
  fun noStateLoaded() {}
}
