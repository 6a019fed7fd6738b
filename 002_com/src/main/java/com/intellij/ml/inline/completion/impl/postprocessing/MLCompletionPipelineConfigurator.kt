package com.intellij.ml.inline.completion.impl.postprocessing

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Adds a language's own steps to the pipeline; registered as `com.intellij.ml.inline.completion.pipelineConfigurator`
 * with the id of its `language`.
 */
interface MLCompletionPipelineConfigurator {
  fun configure(parameters: MLCompletionParameters): MLCompletionPipelineConfiguration

  companion object {
    private val EP_NAME = ExtensionPointName<MLCompletionPipelineConfigurator>("com.intellij.ml.inline.completion.pipelineConfigurator")

    /** The steps of every configurator registered for the language of [parameters], joined. */
    fun configure(parameters: MLCompletionParameters): MLCompletionPipelineConfiguration {
      val languageId = parameters.accurateLanguage.id
      // Declarations and instances are paired by position, so both lists must keep the same order;
      // zip drops the extra entries of the longer one.
      return EP_NAME.point.attributeList.zip(EP_NAME.extensionList)
        .filter { (declaration, _) -> declaration.first["language"] == languageId }
        .map { (_, configurator) -> configurator.configure(parameters) }
        .fold(MLCompletionPipelineConfiguration.EMPTY) { all, one ->
          MLCompletionPipelineConfiguration(
            all.additionalTransformers + one.additionalTransformers,
            all.additionalSoftFilters + one.additionalSoftFilters,
            all.additionalHardFilters + one.additionalHardFilters,
          )
        }
    }
  }
}
