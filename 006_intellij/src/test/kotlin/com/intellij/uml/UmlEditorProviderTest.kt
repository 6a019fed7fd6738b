package com.intellij.uml

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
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
    assertTrue(isNewUmlFormat(file("a.uml", "<Diagramm>")) && isNewUmlFormat(file("b.uml", "<Diagram>")))
    assertFalse(isNewUmlFormat(file("late.uml", " ".repeat(100) + "<Diagram>")))
    assertTrue(isOldUmlFormat(file("old.uml", "<ClassDiagramm>")) && !isOldUmlFormat(file("c.uml", "<Diagram>")))

    Files.writeString(Files.createDirectories(dir.resolve("app")).resolve("pom.xml"), "<project><groupId>g</groupId><artifactId>app</artifactId><version>1</version></project>")
    val saved = file("deps.uml", "<Diagram><ID>MAVEN</ID><OriginalElement>g:app:1</OriginalElement><nodes><node x=\"40.0\" y=\"7.0\">g:app:1</node></nodes></Diagram>")
    val editor = FileEditorManager.getInstance(project).openFile(saved, true).single() as UmlFileEditorImpl
    val end = System.currentTimeMillis() + 10_000
    while (editor.modelBuilder.nodeObjects.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    Thread.sleep(200)
    val builder = editor.modelBuilder
    assertEquals(40 to 7, builder.graph.getRealizer(builder.getNode(builder.nodeObjects.single())!!).let { it.x.toInt() to it.y.toInt() })
  }
}
