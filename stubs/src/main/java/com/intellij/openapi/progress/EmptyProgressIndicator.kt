// Stand-in for the host platform's progress indicator that shows nothing.
package com.intellij.openapi.progress

open class EmptyProgressIndicator : ProgressIndicator {
  @Volatile override var isCanceled: Boolean = false
    protected set

  override fun cancel() {
    isCanceled = true
  }
}
