// Stand-in for the JavaScript plugin's lexer: names, numbers, strings, keywords, punctuation and operators; with JSX
// on, a '<' where an expression starts opens a tag, whose attribute values in braces are read as script.
package com.intellij.lang.javascript

import com.intellij.lexer.Lexer
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

class JSFlexAdapter(private val dialect: DialectOptionHolder) : Lexer() {
  override var bufferSequence: CharSequence = ""
  private var end = 0
  override var tokenType: IElementType? = null
  override var tokenStart = 0
  override var tokenEnd = 0
  private var previous: IElementType? = null
  private var inTag = false
  private var openTags = 0
  /** For each attribute value in braces being read, `a={…}`, the braces open in it. */
  private val attributeBraces = ArrayList<Int>()

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    bufferSequence = buffer
    end = endOffset
    tokenEnd = startOffset
    previous = null
    inTag = false
    openTags = 0
    attributeBraces.clear()
    advance()
  }

  override fun advance() {
    if (tokenType != null && tokenType != TokenType.WHITE_SPACE) previous = tokenType
    tokenStart = tokenEnd
    if (tokenStart >= end) {
      tokenType = null
      return
    }
    val text = bufferSequence
    val c = text[tokenStart]
    var i = tokenStart + 1
    tokenType = when {
      c.isWhitespace() -> { while (i < end && text[i].isWhitespace()) i++; TokenType.WHITE_SPACE }
      c.isJavaIdentifierStart() -> {
        while (i < end && (text[i].isJavaIdentifierPart() || inTag && text[i] == '-')) i++
        when {
          inTag -> if (previous == JSTokenTypes.XML_START_TAG_START || previous == JSTokenTypes.XML_END_TAG_START) JSTokenTypes.XML_TAG_NAME else JSTokenTypes.XML_NAME
          else -> JSTokenTypes.KEYWORDS[text.substring(tokenStart, i)] ?: JSTokenTypes.IDENTIFIER
        }
      }
      c.isDigit() -> { while (i < end && (text[i].isLetterOrDigit() || text[i] == '.')) i++; JSTokenTypes.NUMERIC_LITERAL }
      c == '"' || c == '\'' || c == '`' -> {
        while (i < end && text[i] != c) i += if (text[i] == '\\') 2 else 1
        i = minOf(i + 1, end)
        JSTokenTypes.STRING_LITERAL
      }
      inTag && c == '>' -> { inTag = false; JSTokenTypes.XML_TAG_END }
      inTag && c == '{' -> { inTag = false; attributeBraces.add(1); JSTokenTypes.LBRACE }
      attributeBraces.isNotEmpty() && c == '{' -> { attributeBraces[attributeBraces.lastIndex]++; JSTokenTypes.LBRACE }
      attributeBraces.isNotEmpty() && c == '}' -> {
        if (--attributeBraces[attributeBraces.lastIndex] == 0) { attributeBraces.removeLast(); inTag = true }
        JSTokenTypes.RBRACE
      }
      inTag && text.startsWith("/>", tokenStart) -> { inTag = false; openTags--; i++; JSTokenTypes.XML_EMPTY_ELEMENT_END }
      // a comment is skipped like white space
      !inTag && text.startsWith("//", tokenStart) -> { while (i < end && text[i] != '\n') i++; TokenType.WHITE_SPACE }
      !inTag && text.startsWith("/*", tokenStart) -> { i = text.indexOf("*/", tokenStart + 2).let { close -> if (close < 0) end else close + 2 }; TokenType.WHITE_SPACE }
      c == '<' && dialect.isJSX && openTags > 0 && text.startsWith("</", tokenStart) -> {
        inTag = true; openTags--; i++; JSTokenTypes.XML_END_TAG_START
      }
      c == '<' && dialect.isJSX && (openTags > 0 || previous !in JSTokenTypes.VALUE_ENDS) && text.getOrElse(i) { ' ' }.isLetter() -> {
        inTag = true; openTags++; JSTokenTypes.XML_START_TAG_START
      }
      else -> {
        val operator = JSTokenTypes.OPERATORS.keys.firstOrNull { text.startsWith(it, tokenStart) }
        if (operator != null) i = tokenStart + operator.length
        if (operator != null) JSTokenTypes.OPERATORS.getValue(operator) else TokenType.BAD_CHARACTER
      }
    }
    tokenEnd = i
  }
}
