// Stand-in for the JavaScript plugin's parser definition of JavaScript files (.js, .jsx): the JavaScript lexer, with JSX
// tags, and the ECMAScript 6 parser.
package com.intellij.lang.javascript.dialects

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

/**
 * Plugs ECMAScript 6 parsing into JavascriptParserDefinition by overriding its lexer, its parser
 * and its file node type.
 */
class ECMA6ParserDefinition : JavascriptParserDefinition() {
  /**
   * The project may be null and is not read, and each call makes a new lexer.
   */
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX)

  /**
   * The parser and the file node type both use ECMA_SCRIPT_6, so the trees match the file type.
   */
  override fun createJSParser(builder: PsiBuilder): JavaScriptParser = ES6Parser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder)

  override fun getFileNodeType(): IFileElementType = FILE

  companion object {
    /**
     * Made once in the companion, so every call returns the same node type object.
     */
    private val FILE = JSFileElementType.create(JavaScriptSupportLoader.ECMA_SCRIPT_6)
  }
}
