/*
 * Registers the plain-text completion experiment for a given language id. It has one release block
 * that is enabled with a user fraction of 1.0 and holds two groups: cloud control and text
 * completion on.
 */
package com.intellij.ml.llm.text.completion.cloud

import com.intellij.ml.llm.completion.cloud.experiments.AIExperimentConnector
import com.intellij.ml.llm.completion.cloud.experiments.CommonExperiments
import com.intellij.ml.llm.completion.cloud.experiments.RawAIExperimentData
import com.intellij.ml.llm.completion.cloud.experiments.experiments
import com.intellij.ml.llm.completion.cloud.experiments.release

class TextExperimentConnector : AIExperimentConnector {

  override fun connect(languageId: String): List<RawAIExperimentData> {
    return experiments(this, languageId) {
      release("2025.1") {
        enabled = true
        userFraction = 1.0
        groups = listOf(
          CommonExperiments.CloudControl,
          CommonExperiments.TextCompletionOn,
        )
      }
    }
  }
}
