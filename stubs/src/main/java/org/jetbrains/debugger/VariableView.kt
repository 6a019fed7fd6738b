// Stand-in for the JavaScript debugger core's tree value of a variable in its context.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XValue

class VariableView(val variable: Variable, val context: VariableContext) : XValue() {
  val name: String get() = variable.getName()

  override fun toString(): String = variable.toString()
}
