// Stand-in for the JavaScript debugger core's tree value of a variable in its context.
package org.jetbrains.debugger

import com.intellij.util.ThreeState
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import javax.swing.Icon

class VariableView(val variable: Variable, val context: VariableContext) : XValue() {
  val name: String get() = variable.getName()

  override fun toString(): String = variable.toString()

  companion object {
    /** The value's own text ("Object", "Point {…}"), its members below it. */
    @JvmStatic
    fun setObjectPresentation(value: ObjectValue, icon: Icon, node: XValueNode) {
      node.setPresentation(icon, TextPresentation(value.valueString ?: value.className ?: "Object"), value.hasProperties() != ThreeState.NO)
    }

    /** The array's text ("Array[3]"), its items below it. */
    @JvmStatic
    fun setArrayPresentation(value: Value, context: VariableContext, icon: Icon, node: XValueNode) {
      node.setPresentation(icon, TextPresentation(value.valueString ?: "Array"), true)
    }
  }

  private class TextPresentation(private val text: String) : XValuePresentation() {
    override fun renderValue(renderer: XValueTextRenderer) = renderer.renderValue(text)
  }
}
