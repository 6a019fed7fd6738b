// Stand-in for the host platform's description of a run's content: its execution id, process and console.
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key

class RunContentDescriptor(val executionId: Long, val processHandler: ProcessHandler?, val executionConsole: ExecutionConsole? = null) {
  companion object {
    @JvmField val DESCRIPTOR_KEY: Key<RunContentDescriptor> = Key.create("Descriptor")
  }
}
