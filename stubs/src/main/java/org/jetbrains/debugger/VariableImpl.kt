// Stand-in for the JavaScript debugger core's plain variable.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

open class VariableImpl(private val name: String, private val value: Value?) : Variable {
  override fun getName(): String = name

  override fun getValue(): Value? = value

  override fun toString(): String = "$name = ${value?.valueString}"
}
