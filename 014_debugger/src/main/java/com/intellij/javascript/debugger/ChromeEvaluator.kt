/*
 * Evaluates an expression through the paused frame's evaluation context and reports back through
 * the callback. A thrown value and a failed evaluation both become errors; any other result
 * becomes a variable named by the expression text.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.frame.CallFrameView

/** Evaluates expressions in a paused frame of the VM; a thrown value is the error. */
class ChromeEvaluator(private val frame: CallFrameView) : XDebuggerEvaluator() {
  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    frame.evaluateContext.evaluate(expression)
      .onSuccess {
        // valueString of the thrown value is the message, or "error" when it has none.
        if (it.wasThrown) callback.errorOccurred(it.value.valueString ?: "error")
        else callback.evaluated(VariableView(VariableImpl(expression, it.value), frame))
      }
      .onError { callback.errorOccurred(it.message ?: it.toString()) }
  }
}
