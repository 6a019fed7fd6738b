// Stand-in for the host platform's prepared run of external build-system tasks: it shows a build view of the run.
package com.intellij.openapi.externalSystem.service.execution

import com.intellij.build.BuildView
import com.intellij.build.DefaultBuildDescriptor
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

open class ExternalSystemRunnableState(
  val settings: ExternalSystemTaskExecutionSettings,
  private val project: Project,
  val debug: Boolean,
  val configuration: ExternalSystemRunConfiguration,
  val env: ExecutionEnvironment,
) : UserDataHolderBase(), RunProfileState {
  /**
   * Runs no task and starts no process, unlike the platform, which executes the tasks; it gives
   * just a console-less build view.
   */
  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
    val descriptor = DefaultBuildDescriptor(env.executionId, configuration.name, settings.externalProjectPath ?: "", System.currentTimeMillis())
    return DefaultExecutionResult(createBuildView(descriptor, null))
  }

  open fun createBuildView(npw: DefaultBuildDescriptor?, console: ExecutionConsole?): BuildView = BuildView(project, console, npw)
}
