// Stand-in for the JavaScript debugger core's scripts of a VM, found by URL.
package org.jetbrains.debugger

interface ScriptManager {
  fun findScriptByUrl(rawUrl: String): Script?
}
