// Stand-in for the host platform's progress that is shown nowhere: it holds its state only.
package com.intellij.openapi.progress

open class EmptyProgressIndicator : ProgressIndicator {
  override var text: String? = null
  override var isIndeterminate: Boolean = false
  @Volatile override var isCanceled: Boolean = false
  override fun cancel() { isCanceled = true }
}
