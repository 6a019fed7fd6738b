/*
 * Checks the show-diagram intention: it is offered with the caret on a class name but not on a
 * method name, and invoking it opens the file's class diagram in an editor with the expected
 * inheritance edge.
 */
package com.intellij.uml.java

import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ShowDiagramIntentionActionTest {
  @Test
  fun `offered on a class name only, it opens the file's class diagram in an editor`() {
    val dir = Files.createTempDirectory("intention")
    // An interface and a class implementing it, so the diagram has one edge, from `Circle` to
    // `Shape`.
    val text = "interface Shape {}\nclass Circle implements Shape { void draw() {} }\n"
    Files.writeString(dir.resolve("A.java"), text)
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("A.java"))!!)!!
    // The editor wraps a new document with the same text, so caret offsets match positions in the
    // PSI file.
    val editor = EditorImpl(DocumentImpl(text), project)
    val intention = ShowDiagramIntentionAction()
    editor.caretModel.primaryCaret.moveToOffset(text.indexOf("draw"))
    assertFalse(intention.isAvailable(project, editor, file))
    // Offset plus 2 puts the caret inside the name `Circle`, not at its start.
    editor.caretModel.primaryCaret.moveToOffset(text.indexOf("Circle") + 2)
    assertTrue(intention.isAvailable(project, editor, file))
    intention.invoke(project, editor, file)
    // The diagram's address is the `JAVA` provider followed by the file's path.
    val diagram = VirtualFileManager.getInstance().findFileByUrl("uml://JAVA/" + file.virtualFile.path) as UmlVirtualFile
    val end = System.currentTimeMillis() + 10_000
    // Waits for the builder's editor, not just its nodes, for at most ten seconds.
    while (diagram.builder?.editor == null && System.currentTimeMillis() < end) Thread.sleep(20)
    assertEquals(listOf("Circle->Shape"), diagram.builder!!.dataModel.edges.map { "${it.source.identifyingElement}->${it.target.identifyingElement}" })
  }
}
