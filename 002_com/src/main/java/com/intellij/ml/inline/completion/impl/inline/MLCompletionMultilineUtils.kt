package com.intellij.ml.inline.completion.impl.inline

import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction

internal object MLCompletionMultilineUtils {
  /** A multi-line proposal suits the caret when the language supporter says so and nothing but blanks follows it on its line. */
  suspend fun isMultiLineSuitable(request: MLCompletionRequest): MultiLineApplicabilityResult {
    val parameters = request.parameters
    return completionPipelineReadAction(parameters.editor) {
      val document = parameters.editor.document
      val lineEnd = document.getLineEndOffset(document.getLineNumber(parameters.offset))
      val restOfLineBlank = document.text.substring(parameters.offset, lineEnd).isBlank()
      if (restOfLineBlank && request.languageKit.multilineSupporter.isSuitable(parameters)) MultiLineApplicabilityResult.SUITABLE
      else MultiLineApplicabilityResult.NOT_SUITABLE
    }
  }
}
