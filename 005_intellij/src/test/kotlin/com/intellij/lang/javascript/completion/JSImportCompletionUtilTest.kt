/*
 * Checks completion of names exported by other files at an unresolved reference tw, and the import
 * added when one of them is picked. Each test writes sources to a temporary directory, parses the
 * file being edited as TypeScript and finds the tw reference. It then collects the exported
 * variants into a result set and runs the insert handler of one of them against an insertion
 * context covering tw.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.tree.TreeElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSImportCompletionUtilTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `names other files export are offered below the others, those already offered not, and picking one adds its import`() {
    // Candidates: twin is already offered, twice and Tween are exported from util/b, twirl is not
    // exported, and twist lives under node_modules.
    mapOf("src/a.ts" to "let n = tw;\n", "src/twin.ts" to "export function twin() { }",
          "src/util/b.ts" to "export function twice(n) { return n * 2; }\nexport class Tween { }\nfunction twirl() { }",
          "node_modules/tw/index.js" to "export function twist() { }").forEach { (name, text) ->
      Files.createDirectories(dir.resolve(name).parent)
      Files.writeString(dir.resolve(name), text)
    }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val vFile = LocalFileSystem.getInstance().findFileByPath(dir.resolve("src/a.ts").toString())!!
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX), String(vFile.contentsToByteArray()))
    JavaScriptParser(JavaScriptSupportLoader.TYPESCRIPT, builder).parseJS(JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT))
    val file = JSFileImpl(project, vFile, JavaScriptSupportLoader.TYPESCRIPT, builder.treeBuilt as TreeElement)
    val reference = SyntaxTraverser.psiTraverser(file).filter(JSReferenceExpression::class.java).first { it.text == "tw" }
    val result = CompletionResultSet("tw")
    // twin is passed as already offered, so it must not come back.
    JSImportCompletionUtil.addExportedVariants(reference, listOf(LookupElementBuilder.create("twin")), result)
    // Only Tween and twice come back, both with priority 0.0; twirl and twist are not offered.
    assertEquals(listOf("Tween" to 0.0, "twice" to 0.0), result.elements.map { it.lookupString to (it as PrioritizedLookupElement<*>).priority })
    val start = file.text.indexOf("tw;")
    // Covers the two characters of tw at its offset in the file text.
    val context = InsertionContext(file, start, start + 2)
    result.elements.single { it.lookupString == "twice" }.handleInsert(context)
    // The import uses double quotes and a path relative to src/a.ts, and goes on the first line
    // because the file had no imports. tw itself is left as typed.
    assertEquals("import {twice} from \"./util/b\";\nlet n = tw;\n", context.document.text)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `the import picked goes below the last import, after its closing brace when its names span lines`() {
    Files.createDirectories(dir.resolve("src"))
    Files.writeString(dir.resolve("src/b.ts"), "export function twice(n) { return n * 2; }")
    // The existing import spreads its braces over three lines.
    val text = "import {\n  x\n} from './x';\nlet n = tw;\n"
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // writeString returns the path it wrote, which is then looked up in the file system.
    val vFile = LocalFileSystem.getInstance().findFileByPath(Files.writeString(dir.resolve("src/a.ts"), text).toString())!!
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX), text)
    JavaScriptParser(JavaScriptSupportLoader.TYPESCRIPT, builder).parseJS(JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT))
    val file = JSFileImpl(project, vFile, JavaScriptSupportLoader.TYPESCRIPT, builder.treeBuilt as TreeElement)
    val result = CompletionResultSet("tw")
    // Nothing is marked as already offered, so the single export of b.ts is the only result.
    JSImportCompletionUtil.addExportedVariants(SyntaxTraverser.psiTraverser(file).filter(JSReferenceExpression::class.java).first { it.text == "tw" }, emptyList(), result)
    val start = text.indexOf("tw;")
    val context = InsertionContext(file, start, start + 2)
    result.elements.single().handleInsert(context)
    // The new import goes after the line holding the closing brace and from './x', not after the
    // first line of that import.
    assertEquals("import {\n  x\n} from './x';\nimport {twice} from \"./b\";\nlet n = tw;\n", context.document.text)
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
