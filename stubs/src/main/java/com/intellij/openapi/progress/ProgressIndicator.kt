// Stand-in for the host platform's progress of a task: its text, fraction and cancellation.
package com.intellij.openapi.progress

interface ProgressIndicator {
  var text: String?
  var isIndeterminate: Boolean
  val isCanceled: Boolean
  fun cancel()
}
