// Stand-in for the JavaScript plugin's expression parser: binary operators by precedence over references, calls,
// literals, parenthesized expressions, `typeof`, function expressions and JSX tags.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JSTokenTypes

open class ExpressionParser<T : JavaScriptParser>(protected val parser: T) {
  protected val builder = parser.builder

  /** Reads one expression; false (nothing read) where none starts. */
  open fun parseExpression(): Boolean = parseBinary(0)

  private fun parseBinary(minLevel: Int): Boolean {
    var left = builder.mark()
    if (!parsePrimary()) {
      left.drop()
      return false
    }
    while (true) {
      val level = LEVELS[builder.tokenType] ?: break
      if (level < minLevel) break
      builder.advanceLexer()
      parseBinary(if (builder.tokenType == JSTokenTypes.EQ) level else level + 1)
      left.done(JSElementTypes.BINARY_EXPRESSION)
      left = left.precede()
    }
    left.drop()
    return true
  }

  protected open fun parsePrimary(): Boolean {
    var expression = builder.mark()
    when (builder.tokenType) {
      JSTokenTypes.IDENTIFIER -> { builder.advanceLexer(); expression.done(JSElementTypes.REFERENCE_EXPRESSION) }
      JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.STRING_LITERAL -> { builder.advanceLexer(); expression.done(JSStubElementTypes.LITERAL_EXPRESSION) }
      JSTokenTypes.LPAR -> {
        builder.advanceLexer()
        parseExpression()
        if (builder.tokenType == JSTokenTypes.RPAR) builder.advanceLexer()
        expression.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
      }
      JSTokenTypes.TYPEOF_KEYWORD -> { builder.advanceLexer(); parsePrimary(); expression.done(JSElementTypes.PREFIX_EXPRESSION); return true }
      JSTokenTypes.FUNCTION_KEYWORD -> { expression.drop(); parser.getFunctionParser().parseFunctionExpression(); return true }
      JSTokenTypes.XML_START_TAG_START -> { parseTag(); expression.done(JSElementTypes.XML_LITERAL_EXPRESSION); return true }
      else -> { expression.drop(); return false }
    }
    while (true) {
      expression = expression.precede()
      when (builder.tokenType) {
        JSTokenTypes.DOT -> {
          builder.advanceLexer()
          if (builder.tokenType == JSTokenTypes.IDENTIFIER) builder.advanceLexer()
          expression.done(JSElementTypes.REFERENCE_EXPRESSION)
        }
        JSTokenTypes.LPAR -> { parseArguments(); expression.done(JSStubElementTypes.CALL_EXPRESSION) }
        else -> { expression.drop(); return true }
      }
    }
  }

  private fun parseArguments() {
    val arguments = builder.mark()
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != JSTokenTypes.RPAR) {
      if (!parseExpression() && builder.tokenType != JSTokenTypes.COMMA) break
      if (builder.tokenType == JSTokenTypes.COMMA) builder.advanceLexer()
    }
    if (builder.tokenType == JSTokenTypes.RPAR) builder.advanceLexer()
    arguments.done(JSElementTypes.ARGUMENT_LIST)
  }

  /** A tag with what it holds, up to the end of the tag it opens. */
  private fun parseTag() {
    var open = 0
    do {
      when (builder.tokenType) {
        JSTokenTypes.XML_START_TAG_START -> open++
        JSTokenTypes.XML_EMPTY_ELEMENT_END, JSTokenTypes.XML_END_TAG_START -> open--
      }
      val closing = builder.tokenType == JSTokenTypes.XML_END_TAG_START
      builder.advanceLexer()
      if (closing) while (!builder.eof() && builder.lookAhead(-1) != JSTokenTypes.XML_TAG_END) builder.advanceLexer()
    } while (open > 0 && !builder.eof())
  }

  companion object {
    private val LEVELS = mapOf(
      JSTokenTypes.EQ to 1, JSTokenTypes.OROR to 2, JSTokenTypes.ANDAND to 3,
      JSTokenTypes.EQEQ to 4, JSTokenTypes.NE to 4, JSTokenTypes.EQEQEQ to 4, JSTokenTypes.NEQEQ to 4,
      JSTokenTypes.LT to 5, JSTokenTypes.GT to 5, JSTokenTypes.LE to 5, JSTokenTypes.GE to 5,
      JSTokenTypes.PLUS to 6, JSTokenTypes.MINUS to 6, JSTokenTypes.MULT to 7, JSTokenTypes.DIV to 7)
  }
}
