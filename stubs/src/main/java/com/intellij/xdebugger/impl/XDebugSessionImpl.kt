// Stand-in for the host debugger's session: its tab in the Debug tool window appears once the session's UI is shown.
package com.intellij.xdebugger.impl

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition

class XDebugSessionImpl(override val project: Project) : XDebugSession {
  /** The tab that shows the session; null until the UI is made. */
  var sessionTab: Any? = null

  @Volatile
  private var position: XSourcePosition? = null

  override fun getCurrentPosition(): XSourcePosition? = position

  /** The VM paused at [position]. */
  fun positionReached(position: XSourcePosition?) {
    this.position = position
  }
}
