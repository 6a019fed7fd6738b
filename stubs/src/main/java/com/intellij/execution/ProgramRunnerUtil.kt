// Stand-in for the host platform's way of running a configuration: its state prepared and executed by the default
// runner, the result shown in the run content; a run that can't start is told in an error notification.
package com.intellij.execution

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType

object ProgramRunnerUtil {
  @JvmStatic
  fun executeConfiguration(settings: RunnerAndConfigurationSettings, executor: Executor) {
    val project = settings.configuration.project
    val environment = ExecutionEnvironment(executor, project)
    // The platform picks a registered runner; this stub makes a fixed one.
    val runner = object : ProgramRunner<Any> { override val runnerId = "default${executor.id}Runner" }
    try {
      val result = settings.configuration.getState(executor, environment)?.execute(executor, runner) ?: return
      RunContentManager.getInstance(project).showRunContent(executor, RunContentDescriptor(environment.executionId, result.processHandler, result.executionConsole))
    }
    catch (e: ExecutionException) {
      Notification("Execution", "Cannot run '${settings.name}'", e.message.orEmpty(), NotificationType.ERROR).notify(project)
    }
  }
}
