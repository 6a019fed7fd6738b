/*
 * Registers the Node.js run configuration kind under the id "NodeJSConfigurationType". Its single
 * factory is given the same id and makes each template configuration with the name "Node.js".
 */
package com.jetbrains.nodejs.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

/** The Node.js kind of run configuration, registered in plugin.xml: its one factory makes [NodeJsRunConfiguration]s. */
class NodeJsRunConfigurationType : ConfigurationType {
  override val id: String = "NodeJSConfigurationType"
  private val displayName = "Node.js"
  override val configurationFactories: Array<ConfigurationFactory> = arrayOf(object : ConfigurationFactory(id, null) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration = NodeJsRunConfiguration(project, displayName)
  })
}
