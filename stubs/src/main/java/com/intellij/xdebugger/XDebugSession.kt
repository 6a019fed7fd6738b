// Stand-in for the host debugger's session: one debugged run of a project.
package com.intellij.xdebugger

import com.intellij.openapi.project.Project

interface XDebugSession {
  val project: Project
  /** Where execution is suspended; null while running. */
  val currentPosition: XSourcePosition? get() = null
}
