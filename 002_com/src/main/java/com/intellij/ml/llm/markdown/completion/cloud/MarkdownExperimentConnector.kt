/*
 * Supplies experiment data for the given language id through the experiments builder. It declares
 * one enabled release entry that places every user in the experiment and assigns the cloud-control
 * and text-completion-on groups.
 */
package com.intellij.ml.llm.markdown.completion.cloud

import com.intellij.ml.llm.completion.cloud.experiments.AIExperimentConnector
import com.intellij.ml.llm.completion.cloud.experiments.CommonExperiments
import com.intellij.ml.llm.completion.cloud.experiments.RawAIExperimentData
import com.intellij.ml.llm.completion.cloud.experiments.experiments
import com.intellij.ml.llm.completion.cloud.experiments.release

class MarkdownExperimentConnector: AIExperimentConnector {
  override fun connect(languageId: String): List<RawAIExperimentData> {
    return experiments(this, languageId) {
      release("2025.1") {
        enabled = true
        // A fraction of 1.0 includes every user.
        userFraction = 1.0
        groups = listOf(
          CommonExperiments.CloudControl,
          CommonExperiments.TextCompletionOn,
        )
      }
    }
  }
}
