// Stand-in for the host platform's progress indicator: the text and fraction of a running task, told to a listener.
package com.intellij.openapi.progress

open class ProgressIndicator(private val onChange: (String?, Double) -> Unit = { _, _ -> }) {
  var text: String? = null
    set(value) {
      field = value
      onChange(value, fraction)
    }
  var fraction: Double = 0.0
    set(value) {
      field = value
      onChange(text, value)
    }
}
