// Stand-in for the host platform's progress indicator of a task: its text and fraction, told to a listener, and cancellation.
package com.intellij.openapi.progress.util

import com.intellij.openapi.progress.ProgressIndicator

open class ProgressIndicatorBase(private val onChange: (String?, Double) -> Unit = { _, _ -> }) : ProgressIndicator {
  override var isIndeterminate: Boolean = true
  override var isCanceled: Boolean = false
  override fun cancel() {
    isCanceled = true
  }

  override var text: String? = null
    set(value) {
      field = value
      onChange(value, fraction)
    }
  override var fraction: Double = 0.0
    set(value) {
      field = value
      onChange(text, value)
    }
}
