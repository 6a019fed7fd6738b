// Stand-in for the host platform's lexer-based highlighter: the tokens a language's lexer finds, each with the
// attributes its key has in the scheme. The lexer is given as the token patterns in order (the first that matches wins).
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.editor.markup.TextAttributesKey
import com.intellij.openapi.util.TextRange

class LexerEditorHighlighter(private val tokens: List<Pair<Regex, TextAttributesKey>>, private val scheme: EditorColorsScheme) : EditorHighlighter {
  /** The tokens of [text] with their attributes; text no pattern matches comes as tokens of one character without attributes. */
  fun highlight(text: CharSequence): List<Pair<TextRange, TextAttributes?>> {
    val result = mutableListOf<Pair<TextRange, TextAttributes?>>()
    var offset = 0
    while (offset < text.length) {
      val token = tokens.firstNotNullOfOrNull { (regex, key) -> regex.matchAt(text, offset)?.takeIf { it.value.isNotEmpty() }?.let { it to key } }
      val end = token?.first?.range?.last?.plus(1) ?: (offset + 1)
      result += TextRange(offset, end) to token?.second?.let(scheme::getAttributes)
      offset = end
    }
    return result
  }
}
