// Stand-in for the JavaScript debugger core's variable: a name and its value.
package org.jetbrains.debugger

interface Variable {
  fun getName(): String
  val value: Any?
}
