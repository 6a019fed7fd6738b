package com.intellij.httpClient.js.http.request.language

import com.intellij.lang.ParserDefinition
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lexer.Lexer
import com.intellij.openapi.extensions.ExtensionPointName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HttpClientHandlerJsParserDefinitionTest {
  private fun tokens(lexer: Lexer, text: String): String {
    lexer.start(text)
    return generateSequence { lexer.tokenType?.also { lexer.advance() } }.filter { it.toString() != "WHITE_SPACE" }.joinToString(" ")
  }

  @Test
  fun `the registered definition lexes without JSX`() {
    val definition = ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList
      .single { it.getFileNodeType() == FILE_TYPE }
    assertEquals("IDENTIFIER LT IDENTIFIER", tokens(definition.createLexer(null), "a < b"))
    assertEquals("IDENTIFIER EQ LT IDENTIFIER GT", tokens(definition.createLexer(null), "x = <div>"))
    assertEquals("IDENTIFIER EQ XML_START_TAG_START XML_TAG_NAME XML_TAG_END", tokens(JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX), "x = <div>"))
  }
}
