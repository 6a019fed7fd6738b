// Stand-in for the host platform's run manager of a project: the run configurations it holds, made by their factories.
package com.intellij.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class RunManager(val project: Project) {
  val allSettings = CopyOnWriteArrayList<RunnerAndConfigurationSettings>()
  var selectedConfiguration: RunnerAndConfigurationSettings? = null

  fun createConfiguration(name: String, factory: ConfigurationFactory): RunnerAndConfigurationSettings =
    RunnerAndConfigurationSettings(factory.createTemplateConfiguration(project).also { it.name = name })

  fun addConfiguration(settings: RunnerAndConfigurationSettings) {
    allSettings.add(settings)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunManager = project.getService(RunManager::class.java)
  }
}
