/*
 * Plugs TypeScript into the JavaScript parser definition through three overrides: the lexer gets
 * only the TypeScript flag on, the parser uses the TYPESCRIPT dialect, and the file node type is
 * one shared object.
 */
package com.intellij.lang.typescript

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

/** The parser definition of TypeScript files, registered for the host: the JavaScript lexer and parser in the TypeScript dialect. */
class TypeScriptParserDefinition : JavascriptParserDefinition() {
  /**
   * The project argument is not read; every call returns a new lexer with the same options.
   */
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(DialectOptionHolder(isJavaScript = false, isTypeScript = true, isJSX = false))

  override fun createJSParser(builder: PsiBuilder): JavaScriptParser = JavaScriptParser(JavaScriptSupportLoader.TYPESCRIPT, builder)

  override fun getFileNodeType(): IFileElementType = FILE

  companion object {
    /**
     * Created once when the companion loads, so getFileNodeType returns this same object on every
     * call.
     */
    private val FILE = JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT)
  }
}
