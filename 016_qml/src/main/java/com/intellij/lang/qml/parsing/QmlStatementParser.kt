package com.intellij.lang.qml.parsing

import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.parsing.StatementParser
import com.intellij.psi.tree.IElementType

/** Statements of QML; where QML declarations may stand ([isQmlContext]) `name: value` binds a property. */
class QmlStatementParser<T : QmlParser>(parser: T, private val isQmlContext: Boolean) : StatementParser<T>(parser) {
  override fun parseStatement() {
    if (!isQmlContext || builder.tokenType != JSTokenTypes.IDENTIFIER || builder.lookAhead(1) != JSTokenTypes.COLON) {
      return super.parseStatement()
    }
    val binding = builder.mark()
    builder.advanceLexer()
    builder.advanceLexer()
    if (builder.tokenType == JSTokenTypes.LBRACE) parseBlock() else parser.getExpressionParser().parseExpressionOrError()
    endStatement(binding, BINDING)
  }

  companion object {
    @JvmField
    val BINDING = IElementType("QML_BINDING")
  }
}
