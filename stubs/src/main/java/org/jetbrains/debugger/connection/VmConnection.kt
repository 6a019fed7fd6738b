// Stand-in for the JavaScript debugger core's connection to a VM: the VM once attached, and the listeners of its events.
package org.jetbrains.debugger.connection

import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm

open class VmConnection<T : Vm>(val vm: T? = null) {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<DebugEventListener>()

  fun addDebugListener(listener: DebugEventListener) {
    listeners.add(listener)
  }

  /** What the VM reports: passed to every listener. */
  val debugEventDispatcher: DebugEventListener = object : DebugEventListener {
    override fun resumed(vm: Vm) = listeners.forEach { it.resumed(vm) }
    override fun navigated(newUrl: String) = listeners.forEach { it.navigated(newUrl) }
    override fun scriptAdded(vm: Vm, script: Script) = listeners.forEach { it.scriptAdded(vm, script) }
    override fun scriptRemoved(script: Script) = listeners.forEach { it.scriptRemoved(script) }
  }
}
