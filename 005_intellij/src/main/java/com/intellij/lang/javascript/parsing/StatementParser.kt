// Stand-in for the JavaScript plugin's statement parser: functions, classes (fields and methods), blocks, if, return,
// variables and expression statements; a token that starts none is an error node.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JSTokenTypes

open class StatementParser<T : JavaScriptParser>(protected val parser: T) {
  protected val builder = parser.builder

  open fun parseStatement() {
    val statement = builder.mark()
    when (builder.tokenType) {
      JSTokenTypes.FUNCTION_KEYWORD -> { statement.drop(); parser.getFunctionParser().parseFunctionDeclaration(); return }
      JSTokenTypes.LBRACE -> { statement.drop(); parseBlock(); return }
      JSTokenTypes.CLASS_KEYWORD -> { statement.drop(); parseClass(); return }
      JSTokenTypes.IF_KEYWORD -> {
        builder.advanceLexer()
        if (builder.tokenType == JSTokenTypes.LPAR) {
          builder.advanceLexer()
          parser.getExpressionParser().parseExpression()
          if (builder.tokenType == JSTokenTypes.RPAR) builder.advanceLexer()
        }
        if (!builder.eof()) parseStatement()
        if (builder.tokenType == JSTokenTypes.ELSE_KEYWORD) { builder.advanceLexer(); if (!builder.eof()) parseStatement() }
        statement.done(JSElementTypes.IF_STATEMENT)
      }
      JSTokenTypes.SEMICOLON -> { statement.drop(); builder.advanceLexer(); return }
      JSTokenTypes.RETURN_KEYWORD -> {
        builder.advanceLexer()
        if (builder.tokenType != JSTokenTypes.SEMICOLON && builder.tokenType != JSTokenTypes.RBRACE) parser.getExpressionParser().parseExpression()
        endStatement(statement, JSElementTypes.RETURN_STATEMENT)
      }
      JSTokenTypes.VAR_KEYWORD, JSTokenTypes.LET_KEYWORD, JSTokenTypes.CONST_KEYWORD -> {
        do {
          builder.advanceLexer()
          val variable = builder.mark()
          if (builder.tokenType == JSTokenTypes.IDENTIFIER) builder.advanceLexer()
          if (builder.tokenType == JSTokenTypes.EQ) { builder.advanceLexer(); parser.getExpressionParser().parseExpression() }
          variable.done(JSStubElementTypes.VARIABLE)
        } while (builder.tokenType == JSTokenTypes.COMMA)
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

  /** A class: its name, the names it extends and its members. */
  private fun parseClass() {
    val jsClass = builder.mark()
    builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.IDENTIFIER) builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.EXTENDS_KEYWORD) {
      val names = builder.mark()
      builder.advanceLexer()
      while (builder.tokenType == JSTokenTypes.IDENTIFIER || builder.tokenType == JSTokenTypes.COMMA) builder.advanceLexer()
      names.done(JSElementTypes.EXTENDS_LIST)
    }
    if (builder.tokenType == JSTokenTypes.LBRACE) {
      builder.advanceLexer()
      while (!builder.eof() && builder.tokenType != JSTokenTypes.RBRACE) parseClassMember()
      if (builder.tokenType == JSTokenTypes.RBRACE) builder.advanceLexer()
    }
    jsClass.done(JSElementTypes.CLASS)
  }

  /** A method, `name(...) {...}`, or a field statement, `name = value;`, each after its modifiers. */
  private fun parseClassMember() {
    val member = builder.mark()
    while (builder.tokenType == JSTokenTypes.STATIC_KEYWORD) builder.advanceLexer()
    when {
      builder.tokenType != JSTokenTypes.IDENTIFIER -> { builder.advanceLexer(); member.done(JSElementTypes.ERROR_ELEMENT) }
      builder.lookAhead(1) == JSTokenTypes.LPAR -> {
        parser.getFunctionParser().parseNameParametersAndBody()
        member.done(JSElementTypes.FUNCTION_DECLARATION)
      }
      else -> {
        val field = builder.mark()
        builder.advanceLexer()
        if (builder.tokenType == JSTokenTypes.EQ) { builder.advanceLexer(); parser.getExpressionParser().parseExpression() }
        field.done(JSElementTypes.FIELD)
        endStatement(member, JSElementTypes.FIELD_STATEMENT)
      }
    }
  }

  fun parseBlock() {
    val block = builder.mark()
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != JSTokenTypes.RBRACE) parser.getStatementParser().parseStatement()
    if (builder.tokenType == JSTokenTypes.RBRACE) builder.advanceLexer()
    block.done(JSElementTypes.BLOCK_STATEMENT)
  }
}
