/*
 * Runs the registered QML parser definition over short sources, using its own lexer and parser,
 * and checks which node types the flattened tree holds. The tests cover bindings and object
 * definitions outside functions and JavaScript rules inside them, expression values, error nodes
 * for gaps, and imports. One test covers a file on disk opened in a project.
 */
package com.intellij.lang.qml.parsing

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.qml.QmlLanguageDialect
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.TreeElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class QmlParserTest {
  /**
   * Looked up among the registered definitions, so the test also proves that QmlParserDefinition
   * is registered.
   */
  private val definition = ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList
    .single { it is QmlParserDefinition }

  private fun builder(text: String) = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), text)

  /**
   * Parses with no project, rooting at the definition's file node type. The cast to a tree element
   * lets the children be walked.
   */
  private fun parse(text: String) = definition.createParser(null).parse(definition.getFileNodeType(), builder(text)) as TreeElement

  /**
   * Lists every node's type name, root first. The tests check only membership or counts, never
   * order.
   */
  private fun types(node: TreeElement): List<String> = listOf(node.elementType.toString()) + node.children.flatMap { types(it) }

  @Test
  fun `bindings are QML outside functions and JavaScript inside`() {
    val outside = types(parse("Item { x: 1 }"))
    // Inside a function body the same x: 1 is expected to give no binding but an error node.
    val inside = types(parse("Item { function f() { x: 1 } }"))
    assertEquals(listOf(true, false), listOf("QML_BINDING" in outside, "QML_BINDING" in inside))
    assertEquals(listOf(true, false), listOf("QML_OBJECT_DEFINITION" in outside, "ERROR_ELEMENT" in outside))
    assertEquals(true, "ERROR_ELEMENT" in inside)
  }

  @Test
  fun `bindings take conditional and literal values, a function returns an object literal, a missing value or brace is an error`() {
    val good = types(parse("Rectangle { color: count > 3 ? \"green\" : \"gray\"; sizes: [1, -2]; function step(n) { return { value: n } } }"))
    assertEquals(listOf(true, true, true, false), listOf("CONDITIONAL_EXPRESSION", "ARRAY_LITERAL_EXPRESSION", "OBJECT_LITERAL_EXPRESSION", "ERROR_ELEMENT").map { it in good })
    // Each source has one fault: an empty binding value, or a missing closing brace for the
    // object. Each is expected to produce exactly one error node, not a cascade of them.
    assertEquals(listOf(1, 1), listOf("Item { height: ; width: 2 }", "Item { width: 2").map { text -> types(parse(text)).count { it == "ERROR_ELEMENT" } })
  }

  @Test
  fun `imports name a module with its version and qualifier, or a folder, before the object`() {
    val types = types(parse("import QtQuick 2.0\nimport QtQuick.Controls 2.15 as C\nimport \"parts\"\nimport QtQml\nItem { x: 1 }"))
    // Four imports: a versioned module, a dotted module with version and qualifier, a quoted
    // folder, and a bare module. Each must give one import node and no error, followed by the
    // single object.
    assertEquals(listOf(4, 1, 0), listOf("QML_IMPORT", "QML_OBJECT_DEFINITION", "ERROR_ELEMENT").map { type -> types.count { it == type } })
  }

  @Test
  fun `a qml file on disk is parsed as QML, and a piece parsed in a function's context starts inside a function`() {
    val text = "Item { width: 2; function f() { return a } }"
    val dir = Files.createTempDirectory("qml")
    Files.writeString(dir.resolve("main.qml"), text)
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.qml"))!!) as JSFileImpl
    assertEquals(listOf(QmlLanguageDialect.getInstance(), true), listOf(file.language, "QML_OBJECT_DEFINITION" in types(file.getTreeElement() as TreeElement)))
    val inside = listOf("a }", "2").map { at ->
      QmlParser(builder("b")).apply { fillBuilderDataFromContext(file.findElementAt(text.indexOf(at))!!) }.isInsideJsFunction
    }
    assertEquals(listOf(true, false), inside)
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
