// Stand-in for the JavaScript debugger core's result of an evaluation: the value, and whether it was thrown.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

class EvaluateResult(val value: Value, val wasThrown: Boolean = false)
