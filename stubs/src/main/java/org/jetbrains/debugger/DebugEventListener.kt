// Stand-in for the JavaScript debugger core's listener of a VM's events.
package org.jetbrains.debugger

interface DebugEventListener {
  fun resumed(vm: Vm) {}

  fun navigated(newUrl: String) {}

  fun scriptAdded(vm: Vm, script: Script) {}

  fun scriptRemoved(script: Script) {}
}
