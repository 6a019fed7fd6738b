/*
 * Checks the colours the JavaScript highlighting customizer gives web symbols, chosen from each
 * symbol's JavaScript kind. The test finds the customizer among the registered extensions and
 * builds a small file holding a plain host element and a reference-expression element, both named
 * Color. It then asks for text attributes at different levels.
 */
package com.intellij.javascript.webSymbols.highlighting

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.highlighting.WebSymbolHighlightingCustomizer
import com.intellij.webSymbols.js.WebSymbolJsKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSWebSymbolHighlightingCustomizerTest {
  /**
   * Builds a symbol in the js namespace named Color, whose properties carry the kind under test.
   */
  private fun symbol(kind: String, properties: Map<String, Any>) = object : WebSymbol {
    override val namespace = "js"
    override val kind = kind
    override val name = "Color"
    override val properties = properties
  }

  @Test
  fun `symbols are coloured by their JavaScript kind, references only at a positive level`() {
    val customizer = ExtensionPointName<WebSymbolHighlightingCustomizer>("com.intellij.webSymbols.highlightingCustomizer").extensionList
      .single { it is JSWebSymbolHighlightingCustomizer }
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("symbols").toString())!!
    val host = object : PsiElementBase("Color"), PsiExternalReferenceHost {}
    val reference = object : PsiElementBase("Color"), PsiExternalReferenceHost, JSReferenceExpression {}
    // The file object is not kept; only the two elements placed in it are used below.
    PsiFileBase(project, LightVirtualFile("a.js", "ColorColor"), PlainTextLanguage.INSTANCE, host, reference)
    val enum = symbol("symbols", mapOf("js-symbol-kind" to "ENUM"))
    // An ENUM given under the js-symbol-kind property is coloured as a class.
    assertEquals(JSHighlighter.JS_CLASS, customizer.getSymbolTextAttributes(host, enum, 0))
    // The kind may also come as a WebSymbolJsKind under the kind property, and Interface maps to
    // the interface colour.
    assertEquals(JSHighlighter.JS_INTERFACE, customizer.getSymbolTextAttributes(host, symbol("symbols", mapOf("kind" to WebSymbolJsKind.Interface)), 0))
    // On a reference, level 0 gives null and level 1 gives the class colour, whereas the plain
    // host got a colour at level 0.
    assertEquals(listOf(null, JSHighlighter.JS_CLASS), listOf(0, 1).map { customizer.getSymbolTextAttributes(reference, enum, it) })
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
