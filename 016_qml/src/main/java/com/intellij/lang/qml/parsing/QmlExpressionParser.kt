package com.intellij.lang.qml.parsing

import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.parsing.ExpressionParser
import com.intellij.psi.tree.IElementType

/**
 * Expressions of QML; where QML declarations may stand ([isQmlContext], outside JS functions) a type name followed by
 * a block is an object declaration.
 */
class QmlExpressionParser<T : QmlParser>(parser: T, private val isQmlContext: Boolean) : ExpressionParser<T>(parser) {
  override fun parsePrimary(): Boolean {
    // Only `Name {` in a QML context starts an object declaration; inside JS functions the same
    // tokens follow the JavaScript rules.
    if (!isQmlContext || builder.tokenType != JSTokenTypes.IDENTIFIER || builder.lookAhead(1) != JSTokenTypes.LBRACE) {
      return super.parsePrimary()
    }
    val objectDefinition = builder.mark()
    builder.advanceLexer()
    // The type name is consumed; the block that follows holds the declaration's bindings and
    // children, read by the statement parser.
    parser.getStatementParser().parseBlock()
    objectDefinition.done(OBJECT_DEFINITION)
    return true
  }

  companion object {
    @JvmField
    val OBJECT_DEFINITION = IElementType("QML_OBJECT_DEFINITION")
  }
}
