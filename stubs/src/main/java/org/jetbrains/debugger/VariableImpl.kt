// Stand-in for the JavaScript debugger core's plain variable.
package org.jetbrains.debugger

open class VariableImpl(private val name: String, override val value: Any?) : Variable {
  override fun getName(): String = name

  override fun toString(): String = "$name = $value"
}
