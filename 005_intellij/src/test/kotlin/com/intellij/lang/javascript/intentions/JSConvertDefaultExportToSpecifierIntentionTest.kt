/*
 * Checks the intention that turns a default export into a named one. Two real files are written
 * into a project folder, and the intention is found among the registered intention actions. It is
 * then tried at three caret positions in the importing file, and the order matters because the
 * invocation rewrites the text that the last probe searches.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSConvertDefaultExportToSpecifierIntentionTest {
  @Test
  fun `a default export becomes a named one and its default imports specifiers, elsewhere it is not offered`() {
    val dir = Files.createTempDirectory("exports")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val files = mapOf("a.js" to "export default function f() {}", "main.js" to "import f, {g} from './a';\nf(g);").mapValues { (name, text) ->
      PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(Files.writeString(dir.resolve(name), text).toString())!!)!!
    }
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it is JSConvertDefaultExportToSpecifierIntention }
    val main = files.getValue("main.js")
    val editor = EditorImpl(DocumentImpl(main.text), project)
    // A call site of the imported name is not a place where the intention is offered.
    assertEquals(false, intention.isAvailable(project, editor.apply { caretModel.moveToOffset(main.text.indexOf("f(g)")) }, main))
    // Invoked on the default import, it rewrites both files: the export loses "default", and the
    // import moves into the named specifiers, after the existing g.
    intention.invoke(project, editor.apply { caretModel.moveToOffset(main.text.indexOf("f,")) }, main)
    assertEquals(listOf("export function f() {}", "import {g, f} from './a';\nf(g);"), files.values.map { it.text })
    // main.text now holds the rewritten import, so "f}" finds the new specifier; with no default
    // left, the intention is not offered.
    assertEquals(false, intention.isAvailable(project, editor.apply { caretModel.moveToOffset(main.text.indexOf("f}")) }, main))
  }
}
