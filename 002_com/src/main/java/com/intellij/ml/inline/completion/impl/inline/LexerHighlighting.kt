package com.intellij.ml.inline.completion.impl.inline

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.TextRange

/**
 * The attributes the lexer gives [suggestion] as if it stood at [offset] of [document]: the caret's line before it is
 * lexed with it, so a token begun before the caret is continued. Ranges are in document offsets; text the lexer gives no
 * attributes stays out.
 */
internal fun LexerEditorHighlighter.getAttributesFor(document: Document, offset: Int, suggestion: String): List<Pair<TextRange, TextAttributes>> {
  val lineStart = document.getLineStartOffset(document.getLineNumber(offset))
  // The line's text before the caret, lexed together with the suggestion so an open string or
  // comment continues.
  val prefix = document.getText(TextRange(lineStart, offset))
  return highlight(prefix + suggestion).mapNotNull { (range, attributes) ->
    val start = maxOf(range.startOffset, prefix.length)
    // Ranges are clipped to the suggestion and shifted into document offsets. With a prefix of
    // length 11 at offset 100, a token at [8,15) becomes [100,104).
    if (attributes == null || start >= range.endOffset) null
    else Pair(TextRange(start - prefix.length + offset, range.endOffset - prefix.length + offset), attributes)
  }
}
