// Stand-in for the host debugger's maker of a session's debug process.
package com.intellij.xdebugger

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}
