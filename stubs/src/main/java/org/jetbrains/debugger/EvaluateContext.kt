// Stand-in for the JavaScript debugger core's context an expression is evaluated in (a call frame of the VM).
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface EvaluateContext {
  fun evaluate(expression: String): Promise<EvaluateResult>
}
