// Stand-in for the host platform's progress of a task: its text, fraction and cancellation.
package com.intellij.openapi.progress

/**
 * By default a fraction set here is dropped and 0.0 is read back, unlike the platform's interface,
 * which leaves both to each implementation.
 */
interface ProgressIndicator {
  var text: String?
  var isIndeterminate: Boolean
  val isCanceled: Boolean
  fun cancel()

  /** How far the task is (0 to 1). */
  var fraction: Double
    get() = 0.0
    set(value) {}
}
