// Stand-in for the JavaScript debugger core's scope of a call frame (local, closure, catch, global, ...).
package org.jetbrains.debugger

interface Scope {
  val type: ScopeType
}
