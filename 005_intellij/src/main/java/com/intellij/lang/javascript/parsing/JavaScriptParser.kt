// Stand-in for the JavaScript plugin's parser: statements, expressions and functions, each read by its sub-parser.
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

open class JavaScriptParser(val dialect: JSLanguageDialect, val builder: PsiBuilder) {
  /**
   * Lazy, so each default sub-parser is built once, on first use; a dialect that overrides a
   * getter never builds the default one.
   */
  private val defaultExpressionParser by lazy { ExpressionParser(this) }
  private val defaultStatementParser by lazy { StatementParser(this) }
  private val defaultFunctionParser by lazy { FunctionParser(this) }

  /**
   * The sub-parsers reach each other only through these getters, so an override applies
   * everywhere, nested blocks included.
   */
  open fun getExpressionParser(): ExpressionParser<*> = defaultExpressionParser
  open fun getStatementParser(): StatementParser<*> = defaultStatementParser
  open fun getFunctionParser(): FunctionParser<*> = defaultFunctionParser

  /** Takes from [context] what the parser needs when a piece of a file is parsed on its own. */
  open fun fillBuilderDataFromContext(context: PsiElement) {}

  /** The whole text: statements up to the end, under a [root] node. */
  fun parseJS(root: IElementType) {
    val file = builder.mark()
    // The loop ends only because each statement reads at least one token.
    while (!builder.eof()) getStatementParser().parseStatement()
    file.done(root)
  }
}
