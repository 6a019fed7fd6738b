package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.declarative.HintColorKind
import com.intellij.codeInsight.hints.declarative.HintFormat
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.InlayHintItem
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiFile
import java.util.concurrent.CancellationException

/** The document changed while its hints were read: the request is cancelled and asked again. */
class FileModified : CancellationException("The document changed")

/** The file is gone or no longer shown in a selected editor: the request is dropped. */
class FileOrEditorUnavailable : Exception()

/** How parameter-name hints look. */
val parameterHintFormat = HintFormat(HintColorKind.Parameter)

/**
 * Puts one hint of the TypeScript service into [sink] at its 1-based line and offset. Its text is the hint's text, or
 * its display parts when the hint is interactive (then the text is empty). A parameter name goes before its argument,
 * any other hint after the text it describes.
 */
internal fun buildHintFromServiceItem(item: InlayHintItem, document: Document, file: PsiFile, sink: InlayTreeSink) {
  val position = item.position ?: return
  /**
   * The service counts lines and offsets from 1. A line outside the document drops the hint.
   */
  val line = position.line - 1
  if (line !in 0 until document.lineCount) return
  /**
   * Clamped to the line end so an offset past it cannot land on the next line: line start 40,
   * offset 15 and line end 50 give 50, not 54.
   */
  val offset = minOf(document.getLineStartOffset(line) + position.offset - 1, document.getLineEndOffset(line))
  val text = item.text.ifEmpty { item.displayParts.orEmpty().joinToString("") { it.text.orEmpty() } }
  val isParameter = item.kind == "Parameter"
  /**
   * A parameter name belongs to the argument after it, and any other hint to the text before it.
   */
  sink.addPresentation(InlineInlayPosition(offset, !isParameter), if (isParameter) parameterHintFormat else HintFormat()) {
    text(text)
  }
}
