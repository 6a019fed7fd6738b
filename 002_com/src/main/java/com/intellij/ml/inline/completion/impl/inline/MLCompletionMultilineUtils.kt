package com.intellij.ml.inline.completion.impl.inline

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElementManipulator
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.postprocessing.enclosure.MLCompletionProposalsContext
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction

internal object MLCompletionMultilineUtils {
  /** The elements of a suggestion's first line, and whether more lines were left out. */
  data class FirstLine(val line: List<InlineCompletionElement>, val isCut: Boolean)

  /** The elements up to the first line break (left out), the rest of the line after the caret stays as it is. */
  fun extractFirstLine(elements: List<InlineCompletionElement>, context: MLCompletionProposalsContext): FirstLine {
    val line = mutableListOf<InlineCompletionElement>()
    for (element in elements) {
      // Elements before the first break are kept whole. Example: "ab", "c\nd" gives "ab", "c" with
      // isCut true.
      val lineBreak = element.text.indexOf('\n')
      if (lineBreak < 0) {
        line += element
        continue
      }
      // An element without an applicable manipulator contributes nothing; the line is still cut
      // there.
      InlineCompletionElementManipulator.getApplicable(element)?.substring(element, 0, lineBreak)?.let(line::add)
      return FirstLine(line, true)
    }
    /**
     * No line break anywhere: every element is kept and isCut is false.
     */
    return FirstLine(line, false)
  }

  /** A multi-line proposal suits the caret when the language supporter says so and nothing but blanks follows it on its line. */
  suspend fun isMultiLineSuitable(request: MLCompletionRequest): MultiLineApplicabilityResult {
    val parameters = request.parameters
    // Reads the document and PSI, so it runs under the pipeline's read action.
    return completionPipelineReadAction(parameters.editor) {
      val document = parameters.editor.document
      val lineEnd = document.getLineEndOffset(document.getLineNumber(parameters.offset))
      // A caret at the line end gives an empty string, which counts as blank.
      val restOfLineBlank = document.text.substring(parameters.offset, lineEnd).isBlank()
      // The blank check runs first; the language supporter is only asked when the rest of the line
      // is blank.
      if (restOfLineBlank && request.languageKit.multilineSupporter.isSuitable(parameters)) MultiLineApplicabilityResult.SUITABLE
      else MultiLineApplicabilityResult.NOT_SUITABLE
    }
  }
}
