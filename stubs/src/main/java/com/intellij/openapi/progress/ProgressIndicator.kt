// Stand-in for the host platform's progress indicator: a cancellable task's state.
package com.intellij.openapi.progress

interface ProgressIndicator {
  val isCanceled: Boolean
  fun cancel()
}
