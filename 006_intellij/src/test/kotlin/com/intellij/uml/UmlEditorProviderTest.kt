/*
 * Checks how UML files are recognised and that saved Maven diagrams open in the diagram editor.
 * Each test writes files into a temporary directory opened as a project, opens them through the
 * file editor manager, then polls the editor's model builder every 20 ms, for at most ten seconds,
 * until nodes appear.
 */
package com.intellij.uml

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class UmlEditorProviderTest {
  @Test
  fun `the format is told by the first 100 characters, and a saved diagram of a module's pom opens with its positions`() {
    val dir = Files.createTempDirectory("uml-files")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    fun file(name: String, text: String) = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve(name), text))!!
    // Both the `<Diagramm>` and the `<Diagram>` spelling count as the new format.
    assertTrue(isNewUmlFormat(file("a.uml", "<Diagramm>")) && isNewUmlFormat(file("b.uml", "<Diagram>")))
    // The tag begins after 100 spaces, past the first 100 characters, so it is not seen and the
    // file is not the new format.
    assertFalse(isNewUmlFormat(file("late.uml", " ".repeat(100) + "<Diagram>")))
    // `<ClassDiagramm>` marks the old format, and the new-format tag `<Diagram>` does not count as
    // old.
    assertTrue(isOldUmlFormat(file("old.uml", "<ClassDiagramm>")) && !isOldUmlFormat(file("c.uml", "<Diagram>")))

    // This pom, in the `app` directory, makes the Maven element `g:app:1` that the saved diagram
    // names as its original element and its one node.
    Files.writeString(Files.createDirectories(dir.resolve("app")).resolve("pom.xml"), "<project><groupId>g</groupId><artifactId>app</artifactId><version>1</version></project>")
    // The saved layout puts the single node at x 40, y 7, the values checked at the end.
    val saved = file("deps.uml", "<Diagram><ID>MAVEN</ID><OriginalElement>g:app:1</OriginalElement><nodes><node x=\"40.0\" y=\"7.0\">g:app:1</node></nodes></Diagram>")
    val editor = FileEditorManager.getInstance(project).openFile(saved, true).single() as UmlFileEditorImpl
    val end = System.currentTimeMillis() + 10_000
    // Stops polling as soon as the builder has nodes, or after ten seconds, whichever comes first.
    while (editor.modelBuilder.nodeObjects.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    // A fixed pause after the nodes appear, before the node's position is read.
    Thread.sleep(200)
    val builder = editor.modelBuilder
    // The realizer's coordinates are cut to whole numbers, so 40.0 and 7.0 compare as 40 to 7.
    assertEquals(40 to 7, builder.graph.getRealizer(builder.getNode(builder.nodeObjects.single())!!).let { it.x.toInt() to it.y.toInt() })
  }

  @Test
  fun `a diagram's file saved to disk opens again with the diagram's nodes`() {
    val dir = Files.createTempDirectory("uml-saved")
    // The core module's pom depends on `g:lib`, so its diagram has two nodes, titled by artifact
    // id.
    Files.writeString(Files.createDirectories(dir.resolve("services/core")).resolve("pom.xml"), "<project><groupId>g</groupId><artifactId>core</artifactId>" +
      "<version>1</version><dependencies><dependency><groupId>g</groupId><artifactId>lib</artifactId></dependency></dependencies></project>")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    fun opened(file: VirtualFile): List<String> {
      val builder = (FileEditorManager.getInstance(project).openFile(file, true).single() as UmlFileEditorImpl).modelBuilder
      val end = System.currentTimeMillis() + 10_000
      while (builder.nodeObjects.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
      return builder.nodeObjects.map { it.presentableTitle }
    }
    // The diagram's address is the provider id `MAVEN` followed by the pom's
    // `groupId:artifactId:version`.
    val diagram = VirtualFileManager.getInstance().findFileByUrl("uml://MAVEN/g:core:1")!!
    assertEquals(listOf("core", "lib"), opened(diagram))
    // Writes the virtual diagram's bytes to a real `.uml` file, then reopens that file and expects
    // the same two titles.
    val saved = LocalFileSystem.getInstance().findFileByNioFile(Files.write(dir.resolve("core-saved.uml"), diagram.contentsToByteArray()))!!
    assertEquals(listOf("core", "lib"), opened(saved))
  }
}
