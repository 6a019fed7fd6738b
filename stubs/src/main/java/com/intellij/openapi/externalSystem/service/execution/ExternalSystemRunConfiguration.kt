// Stand-in for the host platform's run configuration of external build-system tasks: its settings, its icon (the
// factory's), the targets it runs on (all), and the run it prepares.
package com.intellij.openapi.externalSystem.service.execution

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings
import com.intellij.openapi.project.Project
import javax.swing.Icon

open class ExternalSystemRunConfiguration(
  val externalSystemId: ProjectSystemId,
  val project: Project,
  val factory: ConfigurationFactory,
  val name: String,
) {
  val settings = ExternalSystemTaskExecutionSettings()

  open fun getIcon(): Icon? = factory.icon

  open fun canRunOn(target: ExecutionTarget): Boolean = true

  open fun getState(executor: Executor, env: ExecutionEnvironment): RunProfileState? =
    ExternalSystemRunnableState(settings, project, false, this, env)
}
