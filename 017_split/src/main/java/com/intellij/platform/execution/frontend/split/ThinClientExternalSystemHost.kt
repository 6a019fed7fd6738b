package com.intellij.platform.execution.frontend.split

import com.intellij.openapi.util.Key
import com.jetbrains.codeWithMe.model.BackendRunProcessModel

/** The keys under which an external-system run of the frontend carries its backend data. */
object ThinClientExternalSystemHost {
  /** The backend's id of the run's task. */
  val MODEL_ID_KEY: Key<String> = Key.create("ThinClientExternalSystemHost.modelId")

  /** The backend's process model of the run. */
  val PROCESS_MODEL: Key<BackendRunProcessModel> = Key.create("ThinClientExternalSystemHost.processModel")
}
