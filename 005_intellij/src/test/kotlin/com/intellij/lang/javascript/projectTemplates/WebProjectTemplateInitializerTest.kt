/*
 * Checks project generation from a web template. A zip holding a package.json with a project-name
 * placeholder and one source file is placed under a plugins path set through a system property.
 * The single registered directory project generator then runs on a freshly opened project, and the
 * test waits for its results. The filled package.json and an existing .git/index show that the
 * placeholder was replaced by the folder's name and that a repository was made.
 */
package com.intellij.lang.javascript.projectTemplates

import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class WebProjectTemplateInitializerTest {
  @TempDir
  lateinit var dir: Path

  /**
   * A language with the id "javascript", tied to the JavaScript file type, which the generator
   * settings take.
   */
  private object JavaScript : Language("javascript") {
    override fun getAssociatedFileType() = JavaScriptFileType.INSTANCE
  }

  @Test
  fun `the template is unzipped, its package json filled and a git repository made`() {
    val templates = Files.createDirectories(dir.resolve("plugins/JavaScriptLanguage/resources/projectTemplates/javascript"))
    ZipOutputStream(Files.newOutputStream(templates.resolve("with_samples.zip"))).use { zip ->
      mapOf("package.json" to "{\"name\": \"\${PROJECT_NAME}\"}", "src/main.js" to "main()").forEach { (name, text) ->
        zip.putNextEntry(ZipEntry(name))
        zip.write(text.toByteArray())
      }
    }
    System.setProperty("idea.plugins.path", dir.resolve("plugins").toString())
    val base = Files.createDirectories(dir.resolve("web"))
    val project = ProjectManager.getInstance().loadAndOpenProject(base.toString())!!
    try {
      val generator = ExtensionPointName<NewWebProjectTemplate>("com.intellij.directoryProjectGenerator").extensionList.single()
      generator.generateProject(project, LocalFileSystem.getInstance().findFileByPath(base.toString())!!, NewWebProjectTemplate.Settings(JavaScript, true, true))
      val documents = FileDocumentManager.getInstance()
      val deadline = System.currentTimeMillis() + 10_000
      // Polls for at most ten seconds until a document is unsaved and the git index exists, both
      // of which the checks below depend on.
      while ((documents.unsavedDocuments.isEmpty() || !Files.exists(base.resolve(".git/index"))) && System.currentTimeMillis() < deadline) Thread.sleep(50)
      // Saving writes the pending documents to disk, so the read below sees the filled
      // package.json.
      documents.run { unsavedDocuments.forEach(::saveDocument) }
      // "web" is the name of the folder the project was opened on.
      assertEquals("{\"name\": \"web\"}", Files.readString(base.resolve("package.json")))
      assertTrue(Files.exists(base.resolve("src/main.js")) && Files.exists(base.resolve(".git/index")))
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
      System.clearProperty("idea.plugins.path")
    }
  }
}
