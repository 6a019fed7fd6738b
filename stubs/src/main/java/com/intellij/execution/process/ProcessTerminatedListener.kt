// Stand-in for the host platform's listener that tells a run's console the exit code when the process ends.
package com.intellij.execution.process

object ProcessTerminatedListener {
  @JvmStatic
  fun attach(processHandler: ProcessHandler) {
    processHandler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) =
        processHandler.notifyTextAvailable("\nProcess finished with exit code ${event.exitCode}\n", ProcessOutputTypes.SYSTEM)
    })
  }
}
