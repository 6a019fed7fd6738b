// Stand-in for the JavaScript debugger core's context of the variables shown: the view support that presents them,
// the context it stands in, its scope and where expressions are evaluated.
package org.jetbrains.debugger

interface VariableContext {
  val viewSupport: Any

  val parent: VariableContext? get() = null

  val scope: Scope? get() = null

  val evaluateContext: EvaluateContext get() = checkNotNull(parent) { "$this evaluates nothing" }.evaluateContext
}
