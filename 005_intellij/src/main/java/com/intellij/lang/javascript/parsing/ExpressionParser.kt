// Stand-in for the JavaScript plugin's expression parser: binary and conditional operators by precedence over prefix and
// postfix operators, references, calls, index access, literals (arrays and objects among them), parenthesized
// expressions, function expressions, arrow functions, assignments to what they define and JSX tags.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.psi.tree.IElementType
import com.intellij.psi.xml.XmlElementType

open class ExpressionParser<T : JavaScriptParser>(protected val parser: T) {
  protected val builder = parser.builder

  /** Reads one expression; false (nothing read) where none starts. */
  open fun parseExpression(): Boolean = parseBinary(0)

  /** Reads one expression; where none starts, an error node says so. */
  fun parseExpressionOrError() {
    // The empty marker is a zero-width error at the current token; nothing is consumed.
    if (!parseExpression()) builder.mark().done(JSElementTypes.ERROR_ELEMENT)
  }

  private fun parseBinary(minLevel: Int): Boolean {
    // `left` is reopened with precede after each operator, so `a + b + c` nests as ((a + b) + c).
    var left = builder.mark()
    // Wraps only the first operand, for the definition check below.
    val operand = builder.mark()
    if (!parseUnary()) {
      operand.drop()
      left.drop()
      return false
    }
    // what is assigned to is defined, `Button.propTypes` of `Button.propTypes = {…}`
    if (builder.tokenType == JSTokenTypes.EQ) operand.done(JSStubElementTypes.DEFINITION_EXPRESSION) else operand.drop()
    while (true) {
      // `a ? b : c` binds below `||` and above `=`
      if (builder.tokenType == JSTokenTypes.QUEST && minLevel <= CONDITIONAL_LEVEL) {
        builder.advanceLexer()
        // The middle branch is a full expression, so `a ? b = 1 : c` reads.
        parseExpressionOrError()
        expect(JSTokenTypes.COLON)
        // The last branch starts at level 2, so `a ? b : c ? d : e` nests to the right.
        if (!parseBinary(CONDITIONAL_LEVEL)) builder.mark().done(JSElementTypes.ERROR_ELEMENT)
        left.done(JSElementTypes.CONDITIONAL_EXPRESSION)
        left = left.precede()
        continue
      }
      val level = LEVELS[builder.tokenType] ?: break
      if (level < minLevel) break
      val operator = builder.tokenType
      builder.advanceLexer()
      // `=` parses its right side at its own level, so a = b = c is a = (b = c); other operators
      // use level + 1, so a - b - c is (a - b) - c.
      if (!parseBinary(if (operator == JSTokenTypes.EQ) level else level + 1)) builder.mark().done(JSElementTypes.ERROR_ELEMENT)
      left.done(if (operator == JSTokenTypes.EQ) JSStubElementTypes.ASSIGNMENT_EXPRESSION else JSElementTypes.BINARY_EXPRESSION)
      left = left.precede()
    }
    left.drop()
    return true
  }

  /** `-a`, `!a`, `++a`, `typeof a`, or a primary expression. */
  private fun parseUnary(): Boolean {
    if (builder.tokenType !in PREFIX_OPERATORS) return parsePrimary()
    val expression = builder.mark()
    builder.advanceLexer()
    // A missing operand still gives the prefix node, with an error inside it.
    if (!parseUnary()) builder.mark().done(JSElementTypes.ERROR_ELEMENT)
    expression.done(JSElementTypes.PREFIX_EXPRESSION)
    return true
  }

  /** Skips [type] where it stands; else an error node marks where it was expected. */
  fun expect(type: IElementType) {
    if (builder.tokenType == type) builder.advanceLexer() else builder.mark().done(JSElementTypes.ERROR_ELEMENT)
  }

  protected open fun parsePrimary(): Boolean {
    var expression = builder.mark()
    when (builder.tokenType) {
      // Checked first, as `a` and `(a)` also begin a reference or a parenthesized expression.
      JSTokenTypes.IDENTIFIER, JSTokenTypes.LPAR -> if (isArrowFunction()) {
        expression.drop()
        parser.getFunctionParser().parseArrowFunction()
        return true
      }
      else -> {}
    }
    when (builder.tokenType) {
      JSTokenTypes.IDENTIFIER -> { builder.advanceLexer(); expression.done(JSElementTypes.REFERENCE_EXPRESSION) }
      JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.STRING_LITERAL -> { builder.advanceLexer(); expression.done(JSStubElementTypes.LITERAL_EXPRESSION) }
      JSTokenTypes.LPAR -> {
        builder.advanceLexer()
        parseExpressionOrError()
        expect(JSTokenTypes.RPAR)
        expression.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
      }
      JSTokenTypes.LBRACKET -> {
        parseList(JSTokenTypes.RBRACKET) { parseExpression() }
        expression.done(JSStubElementTypes.ARRAY_LITERAL_EXPRESSION)
      }
      JSTokenTypes.LBRACE -> {
        parseList(JSTokenTypes.RBRACE) { parseProperty() }
        expression.done(JSStubElementTypes.OBJECT_LITERAL_EXPRESSION)
      }
      // Neither takes a call, member or postfix suffix here.
      JSTokenTypes.FUNCTION_KEYWORD -> { expression.drop(); parser.getFunctionParser().parseFunctionExpression(); return true }
      JSTokenTypes.XML_START_TAG_START -> { parseTag(); expression.done(JSElementTypes.XML_LITERAL_EXPRESSION); return true }
      else -> { expression.drop(); return false }
    }
    while (true) {
      expression = expression.precede()
      when (builder.tokenType) {
        JSTokenTypes.DOT -> {
          builder.advanceLexer()
          if (builder.tokenType in NAMES) builder.advanceLexer()
          expression.done(JSElementTypes.REFERENCE_EXPRESSION)
        }
        JSTokenTypes.LPAR -> {
          val arguments = builder.mark()
          parseList(JSTokenTypes.RPAR) { parseExpression() }
          arguments.done(JSElementTypes.ARGUMENT_LIST)
          expression.done(JSStubElementTypes.CALL_EXPRESSION)
        }
        JSTokenTypes.LBRACKET -> {
          builder.advanceLexer()
          parseExpressionOrError()
          expect(JSTokenTypes.RBRACKET)
          expression.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)
        }
        JSTokenTypes.PLUSPLUS, JSTokenTypes.MINUSMINUS -> { builder.advanceLexer(); expression.done(JSElementTypes.POSTFIX_EXPRESSION) }
        else -> { expression.drop(); return true }
      }
    }
  }

  /** From the opening token to [close]: items, each read by [item], separated by commas. */
  private fun parseList(close: IElementType, item: () -> Boolean) {
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != close) {
      // Missing commas are passed over (`[a b]` reads both), and so are empty slots; only a failed
      // item with no comma after it stops the list.
      if (!item() && builder.tokenType != JSTokenTypes.COMMA) break
      if (builder.tokenType == JSTokenTypes.COMMA) builder.advanceLexer()
    }
    expect(close)
  }

  /** A property of an object literal, `name: value` (a keyword too, `default: value`), `"name": value` or the shorthand `name`. */
  private fun parseProperty(): Boolean {
    if (builder.tokenType !in NAMES && builder.tokenType != JSTokenTypes.STRING_LITERAL && builder.tokenType != JSTokenTypes.NUMERIC_LITERAL) return false
    val property = builder.mark()
    builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.COLON) {
      builder.advanceLexer()
      parseExpressionOrError()
    }
    property.done(JSStubElementTypes.PROPERTY)
    return true
  }

  /** Whether an arrow function starts here: `a =>`, or parentheses followed by `=>`. */
  private fun isArrowFunction(): Boolean {
    if (builder.tokenType == JSTokenTypes.IDENTIFIER) return builder.lookAhead(1) == JSTokenTypes.EQGT
    // Counts parentheses from the current `(`, so `((a)) =>` is found and `(a) + 1` is not; end of
    // input gives false.
    var depth = 0
    var steps = 0
    while (true) {
      when (builder.lookAhead(steps++)) {
        null -> return false
        JSTokenTypes.LPAR -> depth++
        JSTokenTypes.RPAR -> if (--depth == 0) return builder.lookAhead(steps) == JSTokenTypes.EQGT
        else -> {}
      }
    }
  }

  /** A tag, `<A.B name="v" other={x}>…</A.B>`: its name, its attributes (each up to the next, a value in braces an
   *  expression), and the tags and expressions in braces it holds, up to its end. */
  private fun parseTag() {
    val tag = builder.mark()
    builder.advanceLexer()
    var afterDot = false
    // An XML_NAME joins the tag name only right after a dot, as in `A.B`; otherwise it starts the
    // attributes.
    while (builder.tokenType == JSTokenTypes.XML_TAG_NAME || builder.tokenType == JSTokenTypes.DOT ||
           builder.tokenType == JSTokenTypes.XML_NAME && afterDot) {
      afterDot = builder.tokenType == JSTokenTypes.DOT
      builder.advanceLexer()
    }
    while (builder.tokenType == JSTokenTypes.XML_NAME) {
      val attribute = builder.mark()
      builder.advanceLexer()
      // An attribute runs to the tag's end or to the next name, taking its `=` and value with it.
      while (!builder.eof() && builder.tokenType !in TAG_ENDS && builder.tokenType != JSTokenTypes.XML_NAME) {
        if (builder.tokenType == JSTokenTypes.LBRACE) parseEmbeddedExpression() else builder.advanceLexer()
      }
      attribute.done(JSStubElementTypes.XML_ATTRIBUTE)
    }
    // Only `>` has children; after `/>` the advance below ends the tag.
    if (builder.tokenType == JSTokenTypes.XML_TAG_END) {
      builder.advanceLexer()
      while (!builder.eof() && builder.tokenType != JSTokenTypes.XML_END_TAG_START) {
        when (builder.tokenType) {
          JSTokenTypes.XML_START_TAG_START -> parseTag()
          JSTokenTypes.LBRACE -> parseEmbeddedExpression()
          else -> builder.advanceLexer()
        }
      }
      // The closing tag's name is skipped up to its `>`, whatever it says.
      while (!builder.eof() && builder.tokenType != JSTokenTypes.XML_TAG_END) builder.advanceLexer()
    }
    if (!builder.eof()) builder.advanceLexer()
    tag.done(XmlElementType.XML_TAG)
  }

  /** `{expression}` in a tag; where the expression ends before the closing brace, an error node holds the rest. */
  private fun parseEmbeddedExpression() {
    builder.advanceLexer()
    parseExpression()
    if (builder.tokenType != JSTokenTypes.RBRACE && !builder.eof()) {
      val error = builder.mark()
      var depth = 0
      // depth counts nested braces, so `{a b {c}}` ends at the outer `}`.
      while (!builder.eof() && (builder.tokenType != JSTokenTypes.RBRACE || depth-- > 0)) {
        if (builder.tokenType == JSTokenTypes.LBRACE) depth++
        builder.advanceLexer()
      }
      error.done(JSElementTypes.ERROR_ELEMENT)
    }
    if (!builder.eof()) builder.advanceLexer()
  }

  companion object {
    private val TAG_ENDS = setOf(JSTokenTypes.XML_TAG_END, JSTokenTypes.XML_EMPTY_ELEMENT_END)
    /** What may name a property after a dot or in an object literal: a name, or a keyword (`m.default`). */
    private val NAMES = JSTokenTypes.KEYWORDS.values + JSTokenTypes.IDENTIFIER
    private const val CONDITIONAL_LEVEL = 2
    private val PREFIX_OPERATORS = setOf(JSTokenTypes.MINUS, JSTokenTypes.PLUS, JSTokenTypes.EXCL, JSTokenTypes.PLUSPLUS,
                                         JSTokenTypes.MINUSMINUS, JSTokenTypes.TYPEOF_KEYWORD)
    /**
     * Higher numbers bind tighter: MULT 7 over PLUS 6 makes a + b * c into a + (b * c).
     */
    private val LEVELS = mapOf(
      JSTokenTypes.EQ to 1, JSTokenTypes.OROR to 2, JSTokenTypes.ANDAND to 3,
      JSTokenTypes.EQEQ to 4, JSTokenTypes.NE to 4, JSTokenTypes.EQEQEQ to 4, JSTokenTypes.NEQEQ to 4,
      JSTokenTypes.LT to 5, JSTokenTypes.GT to 5, JSTokenTypes.LE to 5, JSTokenTypes.GE to 5,
      JSTokenTypes.PLUS to 6, JSTokenTypes.MINUS to 6, JSTokenTypes.MULT to 7, JSTokenTypes.DIV to 7)
  }
}
