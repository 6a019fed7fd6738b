package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.openapi.util.Key
import com.jetbrains.codeWithMe.model.BackendRunProcessModel

/** What the frontend's run configurations share. */
object ThinClientRunConfiguration {
  /** The backend's process model that an execution environment carries when the run comes from the backend. */
  val runProcessModelKey: Key<BackendRunProcessModel> = Key.create("ThinClientRunConfiguration.runProcessModel")
}
