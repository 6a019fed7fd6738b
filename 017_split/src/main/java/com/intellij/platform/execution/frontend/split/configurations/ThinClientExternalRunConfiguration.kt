/*
 * Adapts an external-system run configuration so it can be run from a client whose run data comes
 * through a protocol model. The getState method chooses between two paths. If the environment
 * carries a backend process model with the same execution id, it builds a runnable state from that
 * model's task names and tags the state with the task id and the process model. Otherwise it
 * returns a state that hands the whole configuration to a local service to run. The optional model
 * also decides the icon fallback and whether the default execution target is allowed.
 */
package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionResult
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration
import com.intellij.openapi.project.Project
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemHost
import com.jetbrains.codeWithMe.model.CodeWithMeRunConfigurationModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Icon

class ThinClientExternalRunConfiguration(
  val lifetime: Lifetime,
  externalSystemId: ProjectSystemId,
  project: Project,
  factory: ConfigurationFactory,
  name: String,
  private val configurationIcon: Icon?,
  private val model: CodeWithMeRunConfigurationModel?,
) : ExternalSystemRunConfiguration(externalSystemId, project, factory, name), RunConfigurationOverProtocol {

  init {
    // The external project path falls back to an empty string when the project has no base path.
    settings.externalProjectPath = project.basePath ?: ""
  }

  override fun getModel(): CodeWithMeRunConfigurationModel? = model

  override fun getIcon(): Icon? {
    configurationIcon?.let {
      return it
    }
    return super.getIcon()
  }

  override fun canRunOn(target: ExecutionTarget): Boolean {
    // A null model gives null here, which is not false, so such a configuration can run on every
    // target; only an explicit false rules out the default target.
    if (model?.canRunDefaultTarget == false) {
      return target != DefaultExecutionTarget.INSTANCE
    }
    return true
  }

  override fun getState(executor: Executor, env: ExecutionEnvironment): RunProfileState? {
    val processModel = env.getUserData(ThinClientRunConfiguration.runProcessModelKey)

    // from splitted configurations, get models directly
    return if (processModel != null && processModel.executionId == env.executionId) {
      // A process model without external system info yields a null state, so nothing is run.
      val systemInfo = processModel.externalSystemInfo ?: return null
      // The settings are cloned before their task names are replaced, so the configuration's own
      // settings keep their task list; debug is always passed as false.
      val state = ThinClientExternalSystemRunnableState(
        lifetime,
        processModel,
        settings.clone().also { it.taskNames = systemInfo.taskNames }, project, false, this, env)
      state.putUserData(ThinClientExternalSystemHost.MODEL_ID_KEY, systemInfo.taskId.id)
      state.putUserData(ThinClientExternalSystemHost.PROCESS_MODEL, processModel)
      state
    }
    else {
      // Without a model there is nothing to hand to the service, so the state is null.
      val model = model ?: return null
      return object :  RunProfileState {
        override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
          // The canRun flag is read when the state executes, not when it is built; false gives a
          // null result.
          if (!model.canRun) return null

          val project = env.project
          val runInBackgroundService = ThinClientService.getLocalInstance(project)
          // The run is handed over with Lifetime.Eternal, which never ends, rather than with this
          // configuration's own lifetime.
          return runInBackgroundService.runConfiguration(
            Lifetime.Eternal, this@ThinClientExternalRunConfiguration, executor)
        }
      }
    }
  }
}
