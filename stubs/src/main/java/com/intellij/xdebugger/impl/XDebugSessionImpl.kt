// Stand-in for the host debugger's session: its tab in the Debug tool window appears once the session's UI is shown.
package com.intellij.xdebugger.impl

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession

class XDebugSessionImpl(override val project: Project) : XDebugSession {
  /** The tab that shows the session; null until the UI is made. */
  var sessionTab: Any? = null
  override var currentPosition: com.intellij.xdebugger.XSourcePosition? = null
  /** The variables the suspended frame shows: name to value as the variables view prints it. */
  val frameVariables: MutableMap<String, String> = LinkedHashMap()
}
