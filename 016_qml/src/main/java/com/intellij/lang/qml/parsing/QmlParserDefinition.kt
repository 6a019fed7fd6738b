/*
 * Sets up QML parsing. Tokens come from the JavaScript lexer without JSX, QmlParser builds the
 * tree, and the root node type carries the QML dialect. A qml file parsed this way reports QML as
 * its language, as the parser test checks.
 */
package com.intellij.lang.qml.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.qml.QmlLanguageDialect
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

/** The parser definition of QML files, registered for the host: the JavaScript lexer and the QML parser. */
class QmlParserDefinition : JavascriptParserDefinition() {
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX)

  override fun createJSParser(builder: PsiBuilder): JavaScriptParser = QmlParser(builder)

  override fun getFileNodeType(): IFileElementType = FILE

  companion object {
    /**
     * Created once, so every QML parse roots its tree at this same node type.
     */
    private val FILE = IFileElementType("QML_FILE", QmlLanguageDialect.getInstance())
  }
}
