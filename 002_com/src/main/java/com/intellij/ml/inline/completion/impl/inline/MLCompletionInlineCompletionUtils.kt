/*
 * Turns analyzed ML completion proposals into inline completion suggestions, and decides whether a
 * caret position allows mid-line invocation. toSuggestion builds elements through
 * getInlineCompletionElements, cuts them to the first line when multiline output is refused, and
 * stores the caret shift and first-line info as user data beside the element flow.
 * getInlineCompletionElements reads the editor under completionPipelineReadAction, adds skip
 * elements and appends shortcut hints. isApplicableLocation checks the text after the request's
 * end offset, and a registry value can override the policy it is given.
 */
package com.intellij.ml.inline.completion.impl.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionGrayTextElement
import com.intellij.codeInsight.inline.completion.shortcut.InlineCompletionChooseShortcutElement
import com.intellij.codeInsight.inline.completion.shortcut.InlineCompletionShortcutHintElement
import com.intellij.codeInsight.inline.completion.shortcut.InlineCompletionShortcutHintState
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSingleSuggestion
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.codeInsight.inline.completion.utils.InlineCompletionSkipElementUtils
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.configuration.MLCompletionSettings
import com.intellij.ml.inline.completion.impl.kit.MidLineInvocationPolicy
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction
import com.intellij.ml.inline.completion.impl.postprocessing.enclosure.MLCompletionProposalsContext
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.text.nullize
import kotlinx.coroutines.flow.asFlow
import org.jetbrains.annotations.VisibleForTesting

internal object MLCompletionInlineCompletionUtils {
  suspend fun AnalyzedMLCompletionProposal.toSuggestion(
    request: MLCompletionRequest,
    multiLineChecker: suspend (MLCompletionRequest) -> Boolean
  ): InlineCompletionSuggestion {
    val elements = getInlineCompletionElements(request.parameters.inlineRequest)
    // Starts with no extracted line and is replaced only in the branch that cuts the suggestion
    // down.
    var firstLineMode = MLCompletionFirstLineModeInfo(this, null)
    // Becomes a negative caret shift below, so a one-character suffix gives a shift of -1.
    var sufLength = suffix.presentation.length
    val isMultiline = suggestion.any { it == '\n' }
    // Multiline suggestions that are not allowed here are cut down to their first line
    val possibleToLong = if (isMultiline && !multiLineChecker(request)) {
      // coroutineToIndicator runs the blocking context construction from inside this suspend
      // function.
      val proposalsContext = coroutineToIndicator {
        MLCompletionProposalsContext(
          request.languageKit,
          request.parameters.editor,
          request.parameters.offset,
          request.parameters.file
        )
      }
      val line = MLCompletionMultilineUtils.extractFirstLine(elements, proposalsContext)
      // In the first-line branch the caret shift is reset to zero, so no suffix offset is applied.
      sufLength = 0
      firstLineMode = firstLineMode.copy(extractedFirstLine = line)
      line.line
    }
    else {
      elements
    }
    return InlineCompletionSingleSuggestion.build(UserDataHolderBase().apply {
      putUserData(MLCompletionInsertHandler.CARET_SHIFT_AFTER_INSERTION_KEY, -sufLength)
      putUserData(MLCompletionFirstLineModeInfo.KEY, firstLineMode)
    }, possibleToLong.asFlow())
  }

  @VisibleForTesting
  suspend fun AnalyzedMLCompletionProposal.getInlineCompletionElements(request: InlineCompletionRequest): List<InlineCompletionElement> {
    val editor = request.editor
    // The suffix is appended after the suggestion, so highlighting and skip indices cover both
    // parts.
    val suggestionWithSuffix = suggestion + suffix.presentation
    val elements = if (MLCompletionSettings.getInstance().state.useHighlighter) {
      completionPipelineReadAction(editor) {
        MLCompletionHighlighterUtils.highlight(request, editor.caretModel.offset, suggestionWithSuffix, correctnessState.highlights())
      }
    }
    else {
      listOf(InlineCompletionGrayTextElement(suggestionWithSuffix))
    }

    val inlineElements = mutableListOf<InlineCompletionElement>()
    // Indices are sorted before skip elements are inserted, so {5, 2} becomes [2, 5]. When the
    // detail is absent, an empty list is passed.
    details.get(MLCompletionProposalsDetails.MATCHED_SYMBOLS_INDICES)
      ?.toList()
      ?.sorted()
      .orEmpty()
      .let { InlineCompletionSkipElementUtils.insertSkipElementsAt(elements, it) }
      .forEach { inlineElements.add(it) }

    // With hints disabled, the method returns before reading the caret line.
    if (!MLCompletionSettings.getInstance().state.inlineHintState.isEnabled) return inlineElements

    // The caret line is read under the pipeline read action, and both hint elements are attached
    // to it.
    val line = completionPipelineReadAction(editor) { editor.document.getLineNumber(editor.caretModel.offset) }

    // The choose-shortcut element is added only in the SHOW_CHOICE state, and it goes ahead of the
    // hint element.
    if (InlineCompletionShortcutHintState.getState() == InlineCompletionShortcutHintState.SHOW_CHOICE) {
      inlineElements.add(InlineCompletionChooseShortcutElement(line))
    }

    val isMultiline = suggestion.contains('\n')
    inlineElements.add(InlineCompletionShortcutHintElement(line, isMultiline))

    return inlineElements
  }

  @RequiresReadLock
  fun isApplicableLocation(
    request: InlineCompletionRequest,
    midLineInvocationPolicy: MidLineInvocationPolicy
  ): Boolean {
    // Lets a cancelled request stop before the document is read.
    ProgressManager.checkCanceled()
    val endLine = request.document.getLineNumber(request.endOffset)
    val lineEnd = request.document.getLineEndOffset(endLine)
    // This is the text from the end offset to the end of its line, without the line break: for
    // "foo|  bar" it is "  bar".
    val afterCaret = request.document.getText(TextRange(request.endOffset, lineEnd))
    // A policy forced through the registry takes precedence over the argument.
    return when (getForcedMidLineInvocationPolicy() ?: midLineInvocationPolicy) {
      // STRICT rejects any letter or digit after the caret: "  )" passes and " x" fails.
      MidLineInvocationPolicy.STRICT -> { afterCaret.none { isValuable(it) } }
      // RELAXED_V1 checks only the first non-whitespace character, so "  bar" fails and "  )x"
      // passes. Empty or all-whitespace text passes.
      MidLineInvocationPolicy.RELAXED_V1 -> afterCaret.firstOrNull { !it.isWhitespace() }?.let { !isValuable(it) } ?: true
      // RELAXED_V2 checks only the character right after the caret, so " bar" passes.
      MidLineInvocationPolicy.RELAXED_V2 -> afterCaret.firstOrNull()?.let { !isValuable(it) } ?: true
      MidLineInvocationPolicy.ALWAYS -> true
    }
  }

  fun getForcedMidLineInvocationPolicy(): MidLineInvocationPolicy? {
    // The selected option is tried first, then the string value. Empty strings are dropped, the
    // first value that exactly matches an enum name wins, and otherwise the result is null.
    val registry = Registry.get("ml.completion.forceMidLineInvocationPolicy")
    return listOfNotNull(registry.selectedOption?.nullize(), registry.asString().nullize()).firstNotNullOfOrNull { name ->
      MidLineInvocationPolicy.entries.firstOrNull { it.name == name }
    }
  }

  /**
   * Only letters and digits count, so punctuation and whitespace never block invocation.
   */
  private fun isValuable(c: Char): Boolean {
    return c.isLetterOrDigit()
  }
}
