/*
 * Sets up JavaScript parsing for the handler dialect. It tokenizes with the Flex-based JS lexer
 * with JSX turned off, and parses with the ES6 parser bound to the handler dialect. The parsed
 * file trees are then tagged with FILE_TYPE.
 */
package com.intellij.httpClient.js.http.request.language

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

internal class HttpClientHandlerJsParserDefinition : JavascriptParserDefinition() {
    /**
     * The project argument is ignored, so every file gets the same JSX-free lexer.
     */
    override fun createLexer(project: Project?): Lexer = JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX)

    override fun createJSParser(builder: PsiBuilder): JavaScriptParser =
        ES6Parser(HttpClientHandlerJSLanguageDialect.INSTANCE, builder)

    override fun getFileNodeType(): IFileElementType = FILE_TYPE
}
