/*
 * Turns a multiline policy setting into an object whose suspending check decides whether multiline
 * completion applies to a request. Disabled and Enforced return fixed results, and Suitable defers
 * to the shared suitability check. Relaxed forces multiline when the line after the caret is blank
 * and defers otherwise, while RelaxedV2 always enforces.
 */
package com.intellij.ml.inline.completion.impl.kit

import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.inline.MLCompletionMultilineUtils
import com.intellij.ml.inline.completion.impl.inline.MultiLineApplicabilityResult
import com.intellij.openapi.util.TextRange

object MLCompletionMultiLinePolicies {

  /**
   * Policies that need the request keep it for their later check, while Disabled and Enforced are
   * shared singletons.
   */
  fun MultilinePolicyType.toPolicy(request: MLCompletionRequest): MLCompletionMultiLinePolicy = when (this) {
    MultilinePolicyType.DISABLED -> Disabled
    MultilinePolicyType.ENFORCED -> Enforced
    MultilinePolicyType.SUITABLE -> Suitable(request)
    MultilinePolicyType.RELAXED -> Relaxed(request)
    MultilinePolicyType.RELAXED_V2 -> RelaxedV2(request)
  }

  object Disabled : MLCompletionMultiLinePolicy {
    override suspend fun check(): MultiLineApplicabilityResult {
      return MultiLineApplicabilityResult.DISABLED_BY_LANGUAGE_SUPPORTER
    }
  }

  object Enforced : MLCompletionMultiLinePolicy {
    override suspend fun check(): MultiLineApplicabilityResult {
      return MultiLineApplicabilityResult.ENFORCED
    }
  }

  class Suitable(val request: MLCompletionRequest) : MLCompletionMultiLinePolicy {
    override suspend fun check(): MultiLineApplicabilityResult {
      return MLCompletionMultilineUtils.isMultiLineSuitable(request)
    }
  }

  class Relaxed(val request: MLCompletionRequest) : MLCompletionMultiLinePolicy {

    private fun isNextLineBlank(request: MLCompletionRequest): Boolean {
      val document = request.parameters.editor.document
      val currentLine = document.getLineNumber(request.parameters.offset)
      val nextLineNumber = (currentLine + 1).coerceAtMost(document.lineCount - 1)
      val nextLineText = document.getText(
        TextRange(
          document.getLineStartOffset(nextLineNumber),
          document.getLineEndOffset(nextLineNumber)
        )
      )
      // An empty line or one holding only whitespace counts as blank.
      return nextLineText.isBlank()
    }

    override suspend fun check(): MultiLineApplicabilityResult {
      // The cheap blank-line test runs first, so suitability is computed only when it fails.
      if (isNextLineBlank(request)) {
        return MultiLineApplicabilityResult.ENFORCED
      }
      return MLCompletionMultilineUtils.isMultiLineSuitable(request)
    }
  }

  class RelaxedV2(val request: MLCompletionRequest) : MLCompletionMultiLinePolicy {

    override suspend fun check(): MultiLineApplicabilityResult {
      return MultiLineApplicabilityResult.ENFORCED
    }
  }
}
