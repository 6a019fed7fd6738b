package com.intellij.platform.execution.frontend.split.configurations

import com.jetbrains.codeWithMe.model.CodeWithMeRunConfigurationModel

/** A run configuration whose behaviour comes from the backend's model; null when it has none. */
interface RunConfigurationOverProtocol {
  /**
   * Null means there is no model; ThinClientService then sends nothing.
   */
  fun getModel(): CodeWithMeRunConfigurationModel?
}
