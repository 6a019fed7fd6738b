// Stand-in for the JavaScript debugger core's result of an evaluation: the value, and whether it was thrown.
package org.jetbrains.debugger

class EvaluateResult(val value: Any?, val wasThrown: Boolean = false)
