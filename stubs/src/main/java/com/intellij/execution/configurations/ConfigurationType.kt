// Stand-in for the host platform's kind of run configuration, registered as extension "com.intellij.configurationType".
package com.intellij.execution.configurations

import com.intellij.openapi.extensions.ExtensionPointName

interface ConfigurationType {
  val id: String
  val configurationFactories: Array<ConfigurationFactory>

  companion object {
    @JvmField
    val CONFIGURATION_TYPE_EP = ExtensionPointName<ConfigurationType>("com.intellij.configurationType")
  }
}
