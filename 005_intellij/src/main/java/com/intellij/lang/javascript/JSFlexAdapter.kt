// Stand-in for the JavaScript plugin's lexer: names, numbers, strings, keywords, punctuation and operators; with JSX
// on, a '<' where an expression starts opens a tag (or a fragment, `<>`), whose attribute values in braces are read as
// script; in a tag's body, text up to the next tag or `{` is one token, and what is in braces is script again.
package com.intellij.lang.javascript

import com.intellij.lexer.Lexer
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * Every start resets the tag and brace state, whatever initialState says, so lexing must start
 * outside any tag or body.
 */
class JSFlexAdapter(private val dialect: DialectOptionHolder) : Lexer() {
  override var bufferSequence: CharSequence = ""
  private var end = 0
  override var tokenType: IElementType? = null
  override var tokenStart = 0
  override var tokenEnd = 0
  private var previous: IElementType? = null
  private var inTag = false
  private var closingTag = false
  /** What is open around the text being read, innermost last: the bodies of tags and the `{…}` in them or in their attributes. */
  private val scopes = ArrayList<Scope>()

  /** A tag's body ([braces] 0), or braces open in a body or, [inAttribute], in an attribute value. */
  private class Scope(val inAttribute: Boolean, var braces: Int)

  /**
   * Body text is read only when no tag is open and the innermost scope has no open braces. Braces
   * in a body switch back to script.
   */
  private val inBody get() = !inTag && scopes.lastOrNull()?.braces == 0

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    bufferSequence = buffer
    end = endOffset
    tokenEnd = startOffset
    tokenType = null
    previous = null
    inTag = false
    closingTag = false
    scopes.clear()
    advance()
  }

  override fun advance() {
    // White space is not remembered, so the '<' in "a <b" still follows an identifier and
    // compares.
    if (tokenType != null && tokenType != TokenType.WHITE_SPACE) previous = tokenType
    tokenStart = tokenEnd
    // A null tokenType marks the end of the range.
    if (tokenStart >= end) {
      tokenType = null
      return
    }
    val text = bufferSequence
    val c = text[tokenStart]
    var i = tokenStart + 1
    tokenType = when {
      c.isWhitespace() -> { while (i < end && text[i].isWhitespace()) i++; TokenType.WHITE_SPACE }
      // White space is tested first, so leading blanks in a body are white space. The text after
      // them runs up to '<' or '{', with inner blanks included.
      inBody && c != '<' && c != '{' -> { while (i < end && text[i] != '<' && text[i] != '{') i++; JSTokenTypes.XML_DATA_CHARACTERS }
      c.isJavaIdentifierStart() -> {
        // Inside a tag, '-' continues a name, so data-id is one name.
        while (i < end && (text[i].isJavaIdentifierPart() || inTag && text[i] == '-')) i++
        when {
          inTag -> if (previous == JSTokenTypes.XML_START_TAG_START || previous == JSTokenTypes.XML_END_TAG_START) JSTokenTypes.XML_TAG_NAME else JSTokenTypes.XML_NAME
          else -> JSTokenTypes.KEYWORDS[text.substring(tokenStart, i)] ?: JSTokenTypes.IDENTIFIER
        }
      }
      // A number also takes letters and dots, so 1.5e3 and 0xFF are one token each.
      c.isDigit() -> { while (i < end && (text[i].isLetterOrDigit() || text[i] == '.')) i++; JSTokenTypes.NUMERIC_LITERAL }
      c == '"' || c == '\'' || c == '`' -> {
        // A backslash skips the next character, so an escaped quote does not end the string.
        while (i < end && text[i] != c) i += if (text[i] == '\\') 2 else 1
        // A missing closing quote, or a skip past the end, is clamped to the end of the range.
        i = minOf(i + 1, end)
        JSTokenTypes.STRING_LITERAL
      }
      // The '>' of a start tag opens its body. A closing tag's body was already closed at '</'.
      inTag && c == '>' -> { inTag = false; if (!closingTag) scopes.add(Scope(false, 0)); closingTag = false; JSTokenTypes.XML_TAG_END }
      // An attribute value in braces is script; its last '}' returns to the tag.
      inTag && c == '{' -> { inTag = false; scopes.add(Scope(true, 1)); JSTokenTypes.LBRACE }
      inBody && c == '{' -> { scopes.add(Scope(false, 1)); JSTokenTypes.LBRACE }
      scopes.isNotEmpty() && c == '{' -> { scopes.last().braces++; JSTokenTypes.LBRACE }
      scopes.isNotEmpty() && c == '}' && scopes.last().braces > 0 -> {
        // inTag comes back true only for an attribute value. A body's braces return to the body.
        if (--scopes.last().braces == 0) inTag = scopes.removeLast().inAttribute
        JSTokenTypes.RBRACE
      }
      // A tag closed with '/>' has no body, so no scope is opened.
      inTag && text.startsWith("/>", tokenStart) -> { inTag = false; i++; JSTokenTypes.XML_EMPTY_ELEMENT_END }
      // a comment is skipped like white space
      !inTag && text.startsWith("//", tokenStart) -> { while (i < end && text[i] != '\n') i++; TokenType.WHITE_SPACE }
      !inTag && text.startsWith("/*", tokenStart) -> { i = text.indexOf("*/", tokenStart + 2).let { close -> if (close < 0) end else minOf(close + 2, end) }; TokenType.WHITE_SPACE }
      // The body scope is closed at '</', before the tag name is read.
      inBody && text.startsWith("</", tokenStart) -> { inTag = true; closingTag = true; scopes.removeLast(); i++; JSTokenTypes.XML_END_TAG_START }
      // Outside a body, '<' opens a tag only when no value ends before it and a letter or '>'
      // follows. So "x<y" compares, while "return <div>" and "f(<>" open a tag.
      c == '<' && dialect.isJSX && (inBody || previous !in JSTokenTypes.VALUE_ENDS) && text.getOrElse(i) { ' ' }.let { it.isLetter() || it == '>' } -> {
        inTag = true; JSTokenTypes.XML_START_TAG_START
      }
      else -> {
        // The first match in table order wins, and longer operators come first, so "===" is never
        // read as "==" followed by "=".
        val operator = JSTokenTypes.OPERATORS.keys.firstOrNull { text.startsWith(it, tokenStart) }
        if (operator != null) i = tokenStart + operator.length
        // With no match, a single bad character is taken, so the lexer always moves forward.
        if (operator != null) JSTokenTypes.OPERATORS.getValue(operator) else TokenType.BAD_CHARACTER
      }
    }
    tokenEnd = i
  }
}
