package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs the frontend's configurations on the backend. */
class ThinClientService {
  /**
   * Asks the backend, over the configuration's model, to run it with [executor] (the default one when null). The run
   * and its console stay on the backend, which hands its process back as a process model; nothing starts here, so
   * there is no result.
   */
  fun runConfiguration(lifetime: Lifetime, configuration: RunConfigurationOverProtocol, executor: Executor?): ExecutionResult? {
    // Without a model there is nothing to ask the backend, so nothing runs.
    val model = configuration.getModel() ?: return null
    // Only the executor's id is sent; with no executor the id is `Run`.
    model.run.fire(executor?.id ?: DEFAULT_EXECUTOR_ID)
    // Null even when the run was sent, since the run happens on the backend.
    return null
  }

  companion object {
    private const val DEFAULT_EXECUTOR_ID = "Run"

    fun getLocalInstance(project: Project): ThinClientService = project.service()
  }
}
