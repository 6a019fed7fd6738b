/*
 * Keeps the folder layout shared by the grid tests. It holds a temporary root that also serves as
 * the application's config and system paths, the loader scripts folder under config, and one
 * project folder. It writes or deletes the two loader scripts and announces file changes straight
 * to the registered AsyncFileListeners. It also polls for conditions that come true only after the
 * associations update.
 */
package com.intellij.grid.scripting.impl

import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import org.junit.jupiter.api.Assertions.assertTrue
import java.nio.file.Files
import java.nio.file.Path

/** The config folder (with the loader scripts) and the project that the tests' application shares. */
internal object GridHome {
  val root: Path = Files.createTempDirectory("grid-test").also {
    // These are set in the initializer, so they are in place from the first use of GridHome; code
    // that read them earlier does not see them.
    System.setProperty("idea.config.path", it.resolve("config").toString())
    System.setProperty("idea.system.path", it.resolve("system").toString())
  }
  val scripts: Path = root.resolve("config/extensions/loaders")
  private val dir: Path = Files.createDirectories(root.resolve("project"))
  /**
   * Lazy, so the project is opened only when a test first needs it.
   */
  val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.toString())!! }

  /**
   * csv.groovy is table-first and splits each non-empty line on commas; the limit -1 keeps
   * trailing empty fields. txt.groovy declares two columns, a String line and an Integer length,
   * and gives one row per line.
   */
  private val SCRIPTS = mapOf(
    "csv.groovy" to """
      EXTENSIONS = ["csv"]
      TABLE_FIRST = true
      LOAD = { File file, out -> file.eachLine { if (it) out.consume(it.split(",", -1) as Object[]) } }
    """,
    "txt.groovy" to """
      EXTENSIONS = ["txt"]
      LOAD = { File file, out ->
        out.consumeColumns(["line", "length"] as String[], [String, Integer] as Class[])
        file.eachLine { out.consume(it, it.length()) }
      }
    """)

  /** Writes the loader scripts (or deletes them) and tells the registered file listeners. */
  fun scripts(present: Boolean) {
    Files.createDirectories(scripts)
    for ((name, text) in SCRIPTS) {
      if (present) Files.writeString(scripts.resolve(name), text.trimIndent()) else Files.deleteIfExists(scripts.resolve(name))
    }
    // One event for a path in the loaders folder is sent both after writing and after deleting.
    fsChanged(scripts.resolve("csv.groovy"))
  }

  fun fsChanged(path: Path): Boolean {
    val appliers = ExtensionPointName<AsyncFileListener>("com.intellij.vfs.asyncListener").extensionList
      .mapNotNull { it.prepareChange(listOf(VFileEvent(path.toString()))) }
    appliers.forEach { it.afterVfsChange() }
    // True when at least one listener reacted to the path.
    return appliers.isNotEmpty()
  }

  fun file(name: String, text: String): VirtualFile {
    Files.writeString(dir.resolve(name), text)
    return LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!
  }

  fun setting(value: OpenDetectedTables, associated: () -> Boolean) {
    AdvancedSettings.setEnum(OpenDetectedTables.ID, value)
    eventually(associated)
  }

  /** Waits for the associations, which update after 300 ms of quiet. */
  fun eventually(condition: () -> Boolean) {
    // Polls every 50 ms for up to 5000 ms.
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
    // The condition is checked once more, so a timeout fails the test instead of passing silently.
    assertTrue(condition())
  }
}
