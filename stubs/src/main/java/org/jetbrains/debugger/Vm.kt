// Stand-in for the JavaScript debugger core's connected virtual machine (a browser tab or a Node process).
package org.jetbrains.debugger

interface Vm {
  /** What the VM is, for a reader. */
  val presentableName: String

  /** The scripts the VM has loaded. */
  val scriptManager: ScriptManager
}
