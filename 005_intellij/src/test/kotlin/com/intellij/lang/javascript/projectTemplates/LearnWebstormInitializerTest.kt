/*
 * Checks that opening the learn page unpacks a template archive into a fresh temporary folder and
 * fills in its placeholders. A minimal archive is built under a plugins path set through a system
 * property, and a stale folder with the same prefix is created first. After the call the test
 * polls until a tooltip property is set. It then requires exactly one folder with that prefix and
 * checks the page text.
 */
package com.intellij.lang.javascript.projectTemplates

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LearnWebstormInitializerTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the learn project is unzipped to a fresh folder and its page filled with the shortcuts`() {
    val learn = Files.createDirectories(dir.resolve("plugins/JavaScriptLanguage/resources/projectTemplates/learnProject"))
    ZipOutputStream(Files.newOutputStream(learn.resolve("webstorm-learn.zip"))).use { zip ->
      zip.putNextEntry(ZipEntry("learn-webstorm.html"))
      // Two placeholders: with no keymap binding, the action shortcut becomes "no shortcut", and
      // the theme flag becomes false.
      zip.write("\${GotoAction} \${IS_DARK}".toByteArray())
    }
    val temp = Path.of(System.getProperty("java.io.tmpdir"))
    Files.createDirectories(temp.resolve("webstorm-learn-old"))
    System.setProperty("idea.plugins.path", dir.resolve("plugins").toString())
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createDirectories(dir.resolve("project")).toString())!!
    try {
      val tooltip = "got.it.tooltip.web.preview.reload.on.save"
      LearnWebstormInitializer.openPage(project)
      val deadline = System.currentTimeMillis() + 10_000
      // Waits at most ten seconds, polling every 50 ms, for the tooltip property that is later
      // expected to read "1".
      while (PropertiesComponent.getInstance().getValue(tooltip) == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
      val folder = Files.list(temp).use { list -> list.filter { it.fileName.toString().startsWith("webstorm-learn") }.toList() }.single()
      val page = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("learn-webstorm.html"))!!
      assertEquals("no shortcut false", FileDocumentManager.getInstance().getDocument(page)!!.text)
      assertEquals("1", PropertiesComponent.getInstance().getValue(tooltip))
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
      // The property is cleared even when an assertion fails, so later tests never see this
      // plugins path.
      System.clearProperty("idea.plugins.path")
    }
  }
}
