package com.intellij.ml.inline.completion.impl.postprocessing.enclosure

import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/**
 * The text around the caret that proposals are compared with: the caret's line before and after it, and the closing
 * symbols that stand right after the caret.
 */
class MLCompletionProposalsContext(kit: MLCompletionLanguageKit, editor: Editor, offset: Int, file: PsiFile) {
  val linePrefix: String
  val lineSuffix: String

  /**
   * Must stay above closingAfterCaret, which reads lineSuffix: initializers and init blocks run in
   * text order.
   */
  init {
    val document = editor.document
    val line = document.getLineNumber(offset)
    linePrefix = document.getText(TextRange(document.getLineStartOffset(line), offset))
    lineSuffix = document.getText(TextRange(offset, document.getLineEndOffset(line)))
  }

  /** The closing symbols right after the caret (blanks between them skipped), in order. */
  val closingAfterCaret: String = lineSuffix.filterNot { it == ' ' }.takeWhile { it in kit.enclosures.closing }

  /**
   * Each opening symbol mapped to its closing one.
   */
  val enclosures: Map<Char, Char> = kit.enclosures.pairs
}
