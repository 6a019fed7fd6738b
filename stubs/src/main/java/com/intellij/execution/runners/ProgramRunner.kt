// Stand-in for the host platform's runner that starts a prepared run.
package com.intellij.execution.runners

interface ProgramRunner<Settings> {
  val runnerId: String
}
