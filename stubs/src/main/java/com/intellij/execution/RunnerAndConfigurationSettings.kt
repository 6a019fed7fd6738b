// Stand-in for the host platform's entry of the run manager: one configuration the user can pick and run.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration

class RunnerAndConfigurationSettings(val configuration: RunConfiguration) {
  val name: String get() = configuration.name
}
