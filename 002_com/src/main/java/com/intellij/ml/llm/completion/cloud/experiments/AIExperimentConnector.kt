package com.intellij.ml.llm.completion.cloud.experiments

import com.intellij.openapi.extensions.ExtensionPointName

/** A language plugin's experiments, registered as an extension with the language it serves. */
interface AIExperimentConnector {
  fun connect(languageId: String): List<RawAIExperimentData>

  companion object {
    // The id connectors are registered under; renaming it stops every registered connector from
    // being found.
    val EP_NAME: ExtensionPointName<AIExperimentConnector> = ExtensionPointName("com.intellij.ml.llm.cloudCompletionExperimentConnector")
  }
}
