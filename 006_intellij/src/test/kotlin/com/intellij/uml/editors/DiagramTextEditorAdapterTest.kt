/*
 * Checks the text editor that stands in for a diagram: after a chart is shown, the selected text
 * editor maps every offset to position (0,0) and rejects setters, and its document follows the
 * last active value of the node editing manager.
 */
package com.intellij.uml.editors

import com.intellij.diagram.DiagramNodeEditingManager
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.util.graph.GraphFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Files

class DiagramTextEditorAdapterTest {
  @Test
  fun `a diagram's text editor puts every position at (0,0), refuses setters, and shows the last active PSI value's document`() {
    val dir = Files.createTempDirectory("facade")
    Files.writeString(dir.resolve("A.java"), "class A {}\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val factory = GraphChartFactory.getInstance()
    // A two-node network with one edge from `a` to `b`, named `a>b`.
    val net = GraphFactory.getInstance().emptyMutableNetwork<String, String>().apply { addEdge("a", "b", "a>b") }
    // `get()` blocks until the chart is shown in its editor, so the selected text editor
    // afterwards is the diagram's.
    factory.instantiateAndShowInEditor(factory.graphChart(project, net) { setChartTitle("AB") }).toCompletableFuture().get()
    val facade = FileEditorManager.getInstance(project).selectedTextEditor as EditorEx
    // Offset 42 is beyond any text, yet it still maps to (0,0), as every offset does.
    assertEquals(LogicalPosition(0, 0), facade.offsetToLogicalPosition(42))
    assertThrows<UnsupportedOperationException> { facade.setViewer(true) }
    // Kept to check that the document returns to this same instance once the active value is not
    // PSI.
    val diagramDocument = facade.document
    // With a PSI file as the last active value, the editor shows that file's document text.
    DiagramNodeEditingManager.getInstance().lastActiveValue =
      PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("A.java"))!!)
    assertEquals("class A {}\n", facade.document.text)
    DiagramNodeEditingManager.getInstance().lastActiveValue = "not PSI"
    assertSame(diagramDocument, facade.document)
    // Clears the shared singleton state so other tests do not see it.
    DiagramNodeEditingManager.getInstance().lastActiveValue = null
  }
}
