// Stand-in for the host debugger's session: one debugged run of a project, and where it is paused.
package com.intellij.xdebugger

import com.intellij.openapi.project.Project

interface XDebugSession {
  val project: Project

  /** Where the session is paused; null while it runs. */
  fun getCurrentPosition(): XSourcePosition?
}
