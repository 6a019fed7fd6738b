// Stand-in for the JavaScript debugger core's call frame of a paused VM: where it stands, its receiver, its evaluation.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface CallFrame {
  val functionName: String?
  val line: Int
  val column: Int
  val evaluateContext: EvaluateContext

  /** The frame's `this` as the VM reports it; null when it has none. */
  val receiverVariable: Promise<Variable?>
}
