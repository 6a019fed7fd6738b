/*
 * Checks semantic highlighting on a snippet parsed by hand. The visitor is run on each element
 * with that element's own AnnotationHolder. Every annotation becomes "covered text, space, text
 * attributes key", and the list keeps traversal order.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSSemanticHighlightingVisitorTest {
  @Test
  fun `names are coloured by what they declare or resolve to, an undeclared name not at all`() {
    val text = "class Shape { }\nfunction area(side) { let twice = side; return twice * missing; }\n"
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("colours").toString())!!
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX), text)
    JavaScriptParser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder).parseJS(JSFileElementType.create(JavaScriptSupportLoader.ECMA_SCRIPT_6))
    val file = JSFileImpl(project, LightVirtualFile("a.js", text), JavaScriptSupportLoader.ECMA_SCRIPT_6, builder.treeBuilt as TreeElement)
    // Elements without an AST node are skipped. A fresh holder per element lets flatMap gather
    // each element's annotations in tree order.
    val colours = SyntaxTraverser.psiTraverser(file).filter { it.node != null }.flatMap { element ->
      AnnotationHolder(element).also { element.accept(JSSemanticHighlightingVisitor(JSHighlighter(DialectOptionHolder.JS_WITHOUT_JSX), it)) }.annotations
    }.map { text.substring(it.range.startOffset, it.range.endOffset) + " " + it.textAttributes }
    // The class, the top-level function, the parameter and the local variable each get a key at
    // their declaration, and the parameter and the local get the same key again where they are
    // used. "missing" resolves to nothing and yields no entry, and keywords and literals yield
    // none either.
    assertEquals(listOf("Shape JS.CLASS", "area JS.GLOBAL_FUNCTION", "side JS.PARAMETER", "twice JS.LOCAL_VARIABLE",
                        "side JS.PARAMETER", "twice JS.LOCAL_VARIABLE"), colours.toList())
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
