// Stand-in for the JavaScript plugin's expression parser: binary operators by precedence over references, calls,
// literals, parenthesized expressions, `typeof`, function expressions, assignments to what they define and JSX tags.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.psi.xml.XmlElementType

open class ExpressionParser<T : JavaScriptParser>(protected val parser: T) {
  protected val builder = parser.builder

  /** Reads one expression; false (nothing read) where none starts. */
  open fun parseExpression(): Boolean = parseBinary(0)

  private fun parseBinary(minLevel: Int): Boolean {
    var left = builder.mark()
    val operand = builder.mark()
    if (!parsePrimary()) {
      operand.drop()
      left.drop()
      return false
    }
    // what is assigned to is defined, `Button.propTypes` of `Button.propTypes = {…}`
    if (builder.tokenType == JSTokenTypes.EQ) operand.done(JSStubElementTypes.DEFINITION_EXPRESSION) else operand.drop()
    while (true) {
      val level = LEVELS[builder.tokenType] ?: break
      if (level < minLevel) break
      val assignment = builder.tokenType == JSTokenTypes.EQ
      builder.advanceLexer()
      parseBinary(if (builder.tokenType == JSTokenTypes.EQ) level else level + 1)
      left.done(if (assignment) JSStubElementTypes.ASSIGNMENT_EXPRESSION else JSElementTypes.BINARY_EXPRESSION)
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

  /** A tag, `<A.B name="v" other={x}>…</A.B>`: its name, its attributes (each up to the next), and the tags it holds, up to its end. */
  private fun parseTag() {
    val tag = builder.mark()
    builder.advanceLexer()
    while (builder.tokenType == JSTokenTypes.XML_TAG_NAME || builder.tokenType == JSTokenTypes.DOT ||
           builder.tokenType == JSTokenTypes.XML_NAME && builder.lookAhead(-1) == JSTokenTypes.DOT) builder.advanceLexer()
    while (builder.tokenType == JSTokenTypes.XML_NAME) {
      val attribute = builder.mark()
      builder.advanceLexer()
      while (!builder.eof() && builder.tokenType !in TAG_ENDS && builder.tokenType != JSTokenTypes.XML_NAME) {
        if (builder.tokenType == JSTokenTypes.LBRACE) while (!builder.eof() && builder.tokenType != JSTokenTypes.RBRACE && builder.tokenType !in TAG_ENDS) builder.advanceLexer()
        if (builder.tokenType !in TAG_ENDS) builder.advanceLexer()
      }
      attribute.done(JSStubElementTypes.XML_ATTRIBUTE)
    }
    if (builder.tokenType == JSTokenTypes.XML_TAG_END) {
      builder.advanceLexer()
      while (!builder.eof() && builder.tokenType != JSTokenTypes.XML_END_TAG_START) {
        if (builder.tokenType == JSTokenTypes.XML_START_TAG_START) parseTag() else builder.advanceLexer()
      }
      while (!builder.eof() && builder.tokenType != JSTokenTypes.XML_TAG_END) builder.advanceLexer()
    }
    if (!builder.eof()) builder.advanceLexer()
    tag.done(XmlElementType.XML_TAG)
  }

  companion object {
    private val TAG_ENDS = setOf(JSTokenTypes.XML_TAG_END, JSTokenTypes.XML_EMPTY_ELEMENT_END)
    private val LEVELS = mapOf(
      JSTokenTypes.EQ to 1, JSTokenTypes.OROR to 2, JSTokenTypes.ANDAND to 3,
      JSTokenTypes.EQEQ to 4, JSTokenTypes.NE to 4, JSTokenTypes.EQEQEQ to 4, JSTokenTypes.NEQEQ to 4,
      JSTokenTypes.LT to 5, JSTokenTypes.GT to 5, JSTokenTypes.LE to 5, JSTokenTypes.GE to 5,
      JSTokenTypes.PLUS to 6, JSTokenTypes.MINUS to 6, JSTokenTypes.MULT to 7, JSTokenTypes.DIV to 7)
  }
}
