// Stand-in for the JavaScript plugin's function parser: the keyword, the name, the parameters (each from its name up to
// the next comma) and the body (a method has no keyword); an arrow function's parameters, arrow and body.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.psi.tree.IElementType

/**
 * Every sub-parser reads from its parser's one builder, so each call goes on where the last one
 * stopped.
 */
open class FunctionParser<T : JavaScriptParser>(protected val parser: T) {
  protected val builder = parser.builder

  fun parseFunctionDeclaration() = parseFunction(JSElementTypes.FUNCTION_DECLARATION)

  fun parseFunctionExpression() = parseFunction(JSElementTypes.FUNCTION_EXPRESSION)

  private fun parseFunction(type: IElementType) {
    val function = builder.mark()
    // The function marker opens before the keyword, which this skips, so the node holds `function`
    // as its first token.
    builder.advanceLexer()
    parseNameParametersAndBody()
    function.done(type)
  }

  /** The function's name (where it has one), its parameters and its body. */
  fun parseNameParametersAndBody() {
    // The name is optional: an anonymous `function () {}` goes straight on to its parameters.
    if (builder.tokenType == JSTokenTypes.IDENTIFIER) builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.LPAR) parseParameterList()
    parseFunctionBody()
  }

  /** An arrow function, `(a, b) => body` or `a => body`: its body a block or an expression. */
  fun parseArrowFunction() {
    val function = builder.mark()
    if (builder.tokenType == JSTokenTypes.LPAR) parseParameterList()
    else {
      // `a => body`: the bare name is wrapped in a parameter list and a parameter, so both forms
      // give the same tree.
      val parameters = builder.mark()
      val parameter = builder.mark()
      builder.advanceLexer()
      parameter.done(JSStubElementTypes.FORMAL_PARAMETER)
      parameters.done(JSElementTypes.PARAMETER_LIST)
    }
    // Takes the token after the parameters as the arrow without checking it; it stays a child of
    // the function node, where isArrowFunction looks for it.
    builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.LBRACE) parseFunctionBody() else parser.getExpressionParser().parseExpressionOrError()
    function.done(JSElementTypes.FUNCTION_EXPRESSION)
  }

  private fun parseParameterList() {
    val parameters = builder.mark()
    builder.advanceLexer()
    // Each parameter runs from its first token up to the next comma or `)`, so `a = 1` is one
    // parameter. Stray commas, as in `(a,,b)`, make no empty parameter, and `()` makes none at
    // all.
    while (!builder.eof() && builder.tokenType != JSTokenTypes.RPAR) {
      if (builder.tokenType == JSTokenTypes.COMMA) { builder.advanceLexer(); continue }
      val parameter = builder.mark()
      while (!builder.eof() && builder.tokenType != JSTokenTypes.COMMA && builder.tokenType != JSTokenTypes.RPAR) builder.advanceLexer()
      parameter.done(JSStubElementTypes.FORMAL_PARAMETER)
    }
    // Steps over the `)` so the list node ends with it.
    builder.advanceLexer()
    parameters.done(JSElementTypes.PARAMETER_LIST)
  }

  /**
   * With no `{` next the function gets no body and nothing is read.
   */
  open fun parseFunctionBody() {
    if (builder.tokenType == JSTokenTypes.LBRACE) parser.getStatementParser().parseBlock()
  }
}
