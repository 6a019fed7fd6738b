/*
 * Provides the external-system runnable state used when a run is driven by a backend process
 * model. It differs from its base class only in how the console for the build view is chosen.
 */
package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.build.BuildView
import com.intellij.build.DefaultBuildDescriptor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunnableState
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.BackendRunProcessModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.support.PortForwardingSupport
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingConsoleWrapper

internal class ThinClientExternalSystemRunnableState(
  val lifetime: Lifetime,
  private val processModel: BackendRunProcessModel,
  stateSettings: ExternalSystemTaskExecutionSettings,
  val project: Project,
  debug: Boolean,
  configuration: ExternalSystemRunConfiguration,
  env: ExecutionEnvironment,
) : ExternalSystemRunnableState(stateSettings, project, debug, configuration, env) {
  /**
   * The console is wrapped only when all three hold: it is a ConsoleView, port forwarding is
   * enabled for the project, and the process model carries a port-forwarding model. The wrapper is
   * bound to this state's lifetime. In any other case, including a null console, the console is
   * passed to the base class unchanged.
   */
  override fun createBuildView(npw: DefaultBuildDescriptor?, console: ExecutionConsole?): BuildView {
    val model = processModel.portForwarding

    val workingConsole = if (console is ConsoleView && PortForwardingSupport.isEnabled(project) && model != null) {
      ThinClientPortForwardingConsoleWrapper(console, project, lifetime, model)
    } else {
      console
    }
    return super.createBuildView(npw, workingConsole)
  }
}
