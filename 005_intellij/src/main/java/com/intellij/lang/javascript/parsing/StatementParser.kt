// Stand-in for the JavaScript plugin's statement parser: functions, blocks, return, variables and expression
// statements; a token that starts none is an error node.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes

open class StatementParser<T : JavaScriptParser>(protected val parser: T) {
  protected val builder = parser.builder

  open fun parseStatement() {
    val statement = builder.mark()
    when (builder.tokenType) {
      JSTokenTypes.FUNCTION_KEYWORD -> { statement.drop(); parser.getFunctionParser().parseFunctionDeclaration(); return }
      JSTokenTypes.LBRACE -> { statement.drop(); parseBlock(); return }
      JSTokenTypes.SEMICOLON -> { statement.drop(); builder.advanceLexer(); return }
      JSTokenTypes.RETURN_KEYWORD -> {
        builder.advanceLexer()
        if (builder.tokenType != JSTokenTypes.SEMICOLON && builder.tokenType != JSTokenTypes.RBRACE) parser.getExpressionParser().parseExpression()
        endStatement(statement, JSElementTypes.RETURN_STATEMENT)
      }
      JSTokenTypes.VAR_KEYWORD, JSTokenTypes.LET_KEYWORD, JSTokenTypes.CONST_KEYWORD -> {
        builder.advanceLexer()
        if (builder.tokenType == JSTokenTypes.IDENTIFIER) builder.advanceLexer()
        if (builder.tokenType == JSTokenTypes.EQ) { builder.advanceLexer(); parser.getExpressionParser().parseExpression() }
        endStatement(statement, JSElementTypes.VAR_STATEMENT)
      }
      else -> {
        if (parser.getExpressionParser().parseExpression()) endStatement(statement, JSElementTypes.EXPRESSION_STATEMENT)
        else { builder.advanceLexer(); statement.done(JSElementTypes.ERROR_ELEMENT) }
      }
    }
  }

  protected fun endStatement(statement: com.intellij.lang.PsiBuilder.Marker, type: com.intellij.psi.tree.IElementType) {
    if (builder.tokenType == JSTokenTypes.SEMICOLON) builder.advanceLexer()
    statement.done(type)
  }

  fun parseBlock() {
    val block = builder.mark()
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != JSTokenTypes.RBRACE) parser.getStatementParser().parseStatement()
    if (builder.tokenType == JSTokenTypes.RBRACE) builder.advanceLexer()
    block.done(JSElementTypes.BLOCK_STATEMENT)
  }
}
