package com.intellij.lang.qml.parsing

import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.parsing.StatementParser
import com.intellij.psi.tree.IElementType

/**
 * Statements of QML; where QML declarations may stand ([isQmlContext]) `name: value` binds a property and `import`
 * names a module or folder.
 */
class QmlStatementParser<T : QmlParser>(parser: T, private val isQmlContext: Boolean) : StatementParser<T>(parser) {
  override fun parseStatement() {
    // Imports are read only in a QML context; inside a JS function `import` is left to the
    // JavaScript rules.
    if (isQmlContext && builder.tokenType == JSTokenTypes.IMPORT_KEYWORD) return parseImport()
    // `name:` binds only in a QML context; in a function `x: 1` goes to the JavaScript statement
    // rules.
    if (!isQmlContext || builder.tokenType != JSTokenTypes.IDENTIFIER || builder.lookAhead(1) != JSTokenTypes.COLON) {
      return super.parseStatement()
    }
    val binding = builder.mark()
    // Skips the name and then the colon.
    builder.advanceLexer()
    builder.advanceLexer()
    // A value opening with `{` is read as a block of statements, not an object literal; anything
    // else must be one expression, and a missing one is an error.
    if (builder.tokenType == JSTokenTypes.LBRACE) parseBlock() else parser.getExpressionParser().parseExpressionOrError()
    endStatement(binding, BINDING)
  }

  /** `import QtQuick.Controls 2.15 as Controls` or `import "folder"`: a module's dotted name or a path, a version, a qualifier. */
  private fun parseImport() {
    val statement = builder.mark()
    builder.advanceLexer()
    // A string names a folder; otherwise a dotted module name follows.
    if (builder.tokenType == JSTokenTypes.STRING_LITERAL) builder.advanceLexer()
    else {
      parser.getExpressionParser().expect(JSTokenTypes.IDENTIFIER)
      // A dot is taken only together with the identifier after it, so a trailing dot is left
      // unconsumed.
      while (builder.tokenType == JSTokenTypes.DOT && builder.lookAhead(1) == JSTokenTypes.IDENTIFIER) repeat(2) { builder.advanceLexer() }
    }
    // The version is optional: `import QtQml` has none.
    if (builder.tokenType == JSTokenTypes.NUMERIC_LITERAL) builder.advanceLexer()
    // `as` is matched by its text, not by token type; a qualifier name must follow it.
    if (builder.tokenText == "as") {
      builder.advanceLexer()
      parser.getExpressionParser().expect(JSTokenTypes.IDENTIFIER)
    }
    endStatement(statement, IMPORT)
  }

  companion object {
    @JvmField
    val BINDING = IElementType("QML_BINDING")
    @JvmField
    val IMPORT = IElementType("QML_IMPORT")
  }
}
