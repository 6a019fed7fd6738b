// Stand-in for the host platform's processing context: values by key for one computation.
package com.intellij.util

class ProcessingContext {
  private val values = HashMap<Any, Any?>()
  fun get(key: Any): Any? = values[key]
  fun put(key: Any, value: Any?) {
    values[key] = value
  }
}
