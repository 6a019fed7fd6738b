// Stand-in for the JavaScript debugger core's context of the variables shown: the view support that presents them.
package org.jetbrains.debugger

interface VariableContext {
  val viewSupport: Any
}
