// Stand-in for the host platform's run manager of a project: it makes run configurations by their factories.
package com.intellij.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class RunManager(val project: Project) {
  fun createConfiguration(name: String, factory: ConfigurationFactory): RunnerAndConfigurationSettings =
    RunnerAndConfigurationSettings(factory.createTemplateConfiguration(project).also { it.name = name })

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunManager = project.getService(RunManager::class.java)
  }
}
