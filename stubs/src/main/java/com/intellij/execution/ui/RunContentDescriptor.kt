// Stand-in for the host platform's description of a run's content: its execution id and process.
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key

class RunContentDescriptor(val executionId: Long, val processHandler: ProcessHandler?) {
  companion object {
    @JvmField val DESCRIPTOR_KEY: Key<RunContentDescriptor> = Key.create("Descriptor")
  }
}
