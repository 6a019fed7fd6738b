/*
 * Tests the parser definition registered for FILE_TYPE. The first test lexes short texts and
 * compares the token types with those of a JSX lexer. The second test parses a handler script and
 * flattens its tree into node type names to check which constructs appear. Both tests find the
 * definition the same way, so exactly one registered definition may have FILE_TYPE as its file
 * node type.
 */
package com.intellij.httpClient.js.http.request.language

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lexer.Lexer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.impl.source.tree.TreeElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HttpClientHandlerJsParserDefinitionTest {
  /**
   * Starts the lexer on the text and reads token types until tokenType is null, advancing after
   * each one. Whitespace tokens are dropped, so "a < b" gives "IDENTIFIER LT IDENTIFIER".
   */
  private fun tokens(lexer: Lexer, text: String): String {
    lexer.start(text)
    return generateSequence { lexer.tokenType?.also { lexer.advance() } }.filter { it.toString() != "WHITE_SPACE" }.joinToString(" ")
  }

  @Test
  fun `the registered definition lexes without JSX`() {
    // single fails when no definition or more than one definition has FILE_TYPE.
    val definition = ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList
      .single { it.getFileNodeType() == FILE_TYPE }
    assertEquals("IDENTIFIER LT IDENTIFIER", tokens(definition.createLexer(null), "a < b"))
    // Without JSX, "<div>" lexes as a plain less-than, identifier and greater-than.
    assertEquals("IDENTIFIER EQ LT IDENTIFIER GT", tokens(definition.createLexer(null), "x = <div>"))
    // The same text through a JSX lexer gives XML tag tokens instead, which is the contrast the
    // test relies on.
    assertEquals("IDENTIFIER EQ XML_START_TAG_START XML_TAG_NAME XML_TAG_END", tokens(JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX), "x = <div>"))
  }

  @Test
  fun `a handler script with an arrow function, an array literal and index access parses without error nodes`() {
    val definition = ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList
      .single { it.getFileNodeType() == FILE_TYPE }
    val script = "items.forEach(i => client.log(i)); client.global.set(\"ids\", [1, 2, 3]); client.log(items[0]);"
    val builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), script)
    // Lists the element types in preorder: the node first, then each child's subtree.
    fun types(node: TreeElement): List<String> = listOf(node.elementType.toString()) + node.children.flatMap { types(it) }
    val found = types(definition.createParser(null).parse(definition.getFileNodeType(), builder) as TreeElement)
    // Maps each name to whether it occurs in the tree. The final false means the tree has no error
    // element.
    assertEquals(listOf(true, true, true, false), listOf("FUNCTION_EXPRESSION", "ARRAY_LITERAL_EXPRESSION", "INDEXED_PROPERTY_ACCESS_EXPRESSION", "ERROR_ELEMENT").map { it in found })
  }
}
