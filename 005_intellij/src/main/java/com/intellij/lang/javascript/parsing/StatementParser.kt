// Stand-in for the JavaScript plugin's statement parser: functions, classes (fields and methods), blocks, if, return,
// variables, imports, exports and expression statements; a token that starts none is an error node.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.psi.tree.IElementType

open class StatementParser<T : JavaScriptParser>(protected val parser: T) {
  protected val builder = parser.builder

  open fun parseStatement() {
    val statement = builder.mark()
    if (builder.tokenText == "declare" && builder.lookAhead(1) == JSTokenTypes.IDENTIFIER) {
      val modifiers = builder.mark()
      builder.advanceLexer()
      modifiers.done(JSStubElementTypes.ATTRIBUTE_LIST)
    }
    if (builder.tokenText in NAMESPACE_KEYWORDS && builder.lookAhead(1).let { it == JSTokenTypes.IDENTIFIER || it == JSTokenTypes.STRING_LITERAL || it == JSTokenTypes.LBRACE }) {
      parseNamespace(statement)
      return
    }
    when (builder.tokenType) {
      JSTokenTypes.FUNCTION_KEYWORD -> { statement.drop(); parser.getFunctionParser().parseFunctionDeclaration(); return }
      JSTokenTypes.LBRACE -> { statement.drop(); parseBlock(); return }
      JSTokenTypes.CLASS_KEYWORD -> parseClass(statement)
      JSTokenTypes.IF_KEYWORD -> {
        builder.advanceLexer()
        if (builder.tokenType == JSTokenTypes.LPAR) {
          builder.advanceLexer()
          parser.getExpressionParser().parseExpressionOrError()
          if (builder.tokenType == JSTokenTypes.RPAR) builder.advanceLexer()
        }
        if (!builder.eof()) parseStatement()
        if (builder.tokenType == JSTokenTypes.ELSE_KEYWORD) { builder.advanceLexer(); if (!builder.eof()) parseStatement() }
        statement.done(JSElementTypes.IF_STATEMENT)
      }
      JSTokenTypes.SEMICOLON -> { statement.drop(); builder.advanceLexer(); return }
      JSTokenTypes.IMPORT_KEYWORD -> {
        builder.advanceLexer()
        // `import type {A} from "m"` imports types only: `type` names no binding
        if (builder.tokenText == "type" && (builder.lookAhead(1) == JSTokenTypes.LBRACE || builder.lookAhead(1) == JSTokenTypes.MULT ||
                                            builder.lookAhead(1) == JSTokenTypes.IDENTIFIER && builder.lookAhead(2) != JSTokenTypes.STRING_LITERAL)) builder.advanceLexer()
        while (!builder.eof() && builder.tokenType != JSTokenTypes.SEMICOLON && builder.tokenText != "from") {
          when (builder.tokenType) {
            JSTokenTypes.IDENTIFIER, JSTokenTypes.MULT -> {
              val binding = builder.mark()
              if (builder.tokenType == JSTokenTypes.MULT) repeat(2) { builder.advanceLexer() }
              builder.advanceLexer()
              binding.done(JSStubElementTypes.IMPORTED_BINDING)
            }
            JSTokenTypes.LBRACE -> parseSpecifiers(JSStubElementTypes.NAMED_IMPORTS, JSStubElementTypes.IMPORT_SPECIFIER, JSStubElementTypes.IMPORT_SPECIFIER_ALIAS)
            JSTokenTypes.STRING_LITERAL -> break
            else -> builder.advanceLexer()
          }
        }
        parseFromClause()
        endStatement(statement, JSStubElementTypes.IMPORT_DECLARATION)
      }
      JSTokenTypes.EXPORT_KEYWORD -> when (builder.lookAhead(1)) {
        JSTokenTypes.DEFAULT_KEYWORD -> {
          repeat(2) { builder.advanceLexer() }
          when (builder.tokenType) {
            JSTokenTypes.FUNCTION_KEYWORD -> parser.getFunctionParser().parseFunctionDeclaration()
            JSTokenTypes.CLASS_KEYWORD -> parseClass(builder.mark())
            else -> parser.getExpressionParser().parseExpressionOrError()
          }
          endStatement(statement, JSStubElementTypes.EXPORT_DEFAULT_ASSIGNMENT)
        }
        JSTokenTypes.LBRACE -> {
          builder.advanceLexer()
          parseSpecifiers(JSElementTypes.NAMED_EXPORTS, JSStubElementTypes.EXPORT_SPECIFIER, JSStubElementTypes.EXPORT_SPECIFIER_ALIAS)
          parseFromClause()
          endStatement(statement, JSStubElementTypes.EXPORT_DECLARATION)
        }
        else -> {
          // `export` before a declaration is the first of its modifiers
          val modifiers = builder.mark()
          builder.advanceLexer()
          modifiers.done(JSStubElementTypes.ATTRIBUTE_LIST)
          when (builder.tokenType) {
            JSTokenTypes.FUNCTION_KEYWORD -> {
              builder.advanceLexer()
              parser.getFunctionParser().parseNameParametersAndBody()
              statement.done(JSElementTypes.FUNCTION_DECLARATION)
            }
            JSTokenTypes.CLASS_KEYWORD -> parseClass(statement)
            else -> { statement.drop(); if (!builder.eof()) parseStatement() }
          }
        }
      }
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
          if (builder.tokenType == JSTokenTypes.EQ) { builder.advanceLexer(); parser.getExpressionParser().parseExpressionOrError() }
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

  protected fun endStatement(statement: PsiBuilder.Marker, type: IElementType) {
    if (builder.tokenType == JSTokenTypes.SEMICOLON) builder.advanceLexer()
    statement.done(type)
  }

  /** Names in braces, `{a, b as c}`, each a [specifier] node with its [alias]. */
  private fun parseSpecifiers(list: IElementType, specifier: IElementType, alias: IElementType) {
    val names = builder.mark()
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != JSTokenTypes.RBRACE) {
      if (builder.tokenType != JSTokenTypes.IDENTIFIER && builder.tokenType != JSTokenTypes.DEFAULT_KEYWORD) { builder.advanceLexer(); continue }
      val name = builder.mark()
      builder.advanceLexer()
      if (builder.tokenText == "as") {
        builder.advanceLexer()
        val aliasName = builder.mark()
        builder.advanceLexer()
        aliasName.done(alias)
      }
      name.done(specifier)
    }
    if (builder.tokenType == JSTokenTypes.RBRACE) builder.advanceLexer()
    names.done(list)
  }

  /** `from "module"`, or the bare module of a side-effect import, `import "module"`, where it follows. */
  private fun parseFromClause() {
    if (builder.tokenText != "from" && builder.tokenType != JSTokenTypes.STRING_LITERAL) return
    val from = builder.mark()
    if (builder.tokenText == "from") builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.STRING_LITERAL) builder.advanceLexer()
    from.done(JSStubElementTypes.FROM_CLAUSE)
  }

  /** A class, from [jsClass] on (its modifiers, where it has some): its name, the names it extends and its members. */
  private fun parseClass(jsClass: PsiBuilder.Marker) {
    builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.IDENTIFIER) builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.EXTENDS_KEYWORD) parseReferenceList(JSElementTypes.EXTENDS_LIST)
    if (builder.tokenText == "implements") parseReferenceList(JSStubElementTypes.IMPLEMENTS_LIST)
    if (builder.tokenType == JSTokenTypes.LBRACE) {
      builder.advanceLexer()
      while (!builder.eof() && builder.tokenType != JSTokenTypes.RBRACE) parseClassMember()
      if (builder.tokenType == JSTokenTypes.RBRACE) builder.advanceLexer()
    }
    jsClass.done(JSElementTypes.CLASS)
  }

  /** `extends A, B.C` or `implements D`: the keyword and the names after it (each a reference), up to the next such keyword. */
  private fun parseReferenceList(type: IElementType) {
    val names = builder.mark()
    builder.advanceLexer()
    while (builder.tokenType == JSTokenTypes.IDENTIFIER && builder.tokenText != "implements" || builder.tokenType == JSTokenTypes.COMMA) {
      if (builder.tokenType == JSTokenTypes.COMMA) { builder.advanceLexer(); continue }
      var name = builder.mark()
      builder.advanceLexer()
      while (builder.tokenType == JSTokenTypes.DOT && builder.lookAhead(1) == JSTokenTypes.IDENTIFIER) {
        name.done(JSElementTypes.REFERENCE_EXPRESSION)
        name = name.precede()
        repeat(2) { builder.advanceLexer() }
      }
      name.done(JSElementTypes.REFERENCE_EXPRESSION)
    }
    names.done(type)
  }

  /** A method, `name(...) {...}` (a getter or setter, `get name() {...}`, too), or a field statement, `name = value;`, each after its modifiers. */
  private fun parseClassMember() {
    val member = builder.mark()
    while (builder.tokenType == JSTokenTypes.STATIC_KEYWORD) builder.advanceLexer()
    val accessor = ACCESSOR_KEYWORDS[builder.tokenText]?.takeIf { builder.lookAhead(1) == JSTokenTypes.IDENTIFIER && builder.lookAhead(2) == JSTokenTypes.LPAR }
    when {
      builder.tokenType != JSTokenTypes.IDENTIFIER -> { builder.advanceLexer(); member.done(JSElementTypes.ERROR_ELEMENT) }
      builder.lookAhead(1) == JSTokenTypes.LPAR || accessor != null -> {
        if (accessor != null) { builder.remapCurrentToken(accessor); builder.advanceLexer() }
        parser.getFunctionParser().parseNameParametersAndBody()
        member.done(JSElementTypes.FUNCTION_DECLARATION)
      }
      else -> {
        val field = builder.mark()
        builder.advanceLexer()
        if (builder.tokenType == JSTokenTypes.EQ) { builder.advanceLexer(); parser.getExpressionParser().parseExpressionOrError() }
        field.done(JSElementTypes.FIELD)
        endStatement(member, JSElementTypes.FIELD_STATEMENT)
      }
    }
  }

  /** A namespace or module, `namespace A.B {...}`, `module "m" {...}` or `global {...}`, from [namespace] on: its name and its statements. */
  private fun parseNamespace(namespace: PsiBuilder.Marker) {
    builder.advanceLexer()
    while (builder.tokenType == JSTokenTypes.IDENTIFIER || builder.tokenType == JSTokenTypes.STRING_LITERAL || builder.tokenType == JSTokenTypes.DOT) builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.LBRACE) parseBlock()
    namespace.done(JSStubElementTypes.TYPESCRIPT_MODULE)
  }

  fun parseBlock() {
    val block = builder.mark()
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != JSTokenTypes.RBRACE) parser.getStatementParser().parseStatement()
    if (builder.tokenType == JSTokenTypes.RBRACE) builder.advanceLexer() else builder.mark().done(JSElementTypes.ERROR_ELEMENT)
    block.done(JSElementTypes.BLOCK_STATEMENT)
  }

  companion object {
    private val NAMESPACE_KEYWORDS = setOf("namespace", "module", "global")
    private val ACCESSOR_KEYWORDS = mapOf("get" to JSTokenTypes.GET_KEYWORD, "set" to JSTokenTypes.SET_KEYWORD)
  }
}
