/*
 * Checks that the package.json manager publishes events on its message-bus topic only for
 * package.json files outside node_modules, and that it tracks which of them are still valid. The
 * test writes four files and subscribes a listener that records each event as its type and its
 * path relative to the temporary directory. It then reports additions, a content change and a
 * removal, in that order.
 */
package com.intellij.javascript.nodejs.packageJson

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PackageJsonFileManagerTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `added and changed package json files are published, other files and node_modules are not`() {
    // Every file holds the same text, so only the names and places of the files differ.
    for (path in listOf("package.json", "web/package.json", "web/README.md", "node_modules/x/package.json")) {
      Files.createDirectories(dir.resolve(path).parent)
      Files.writeString(dir.resolve(path), "{}")
    }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val events = mutableListOf<String>()
      project.messageBus.connect().subscribe(PackageJsonFileManager.CHANGES_TOPIC, PackageJsonFileManager.PackageJsonChangesListener {
        it.mapTo(events) { event -> "${event.type} ${dir.relativize(Path.of(event.file.path))}" }
      })
      val manager = PackageJsonFileManager.getInstance(project)
      val files = listOf("package.json", "web/package.json", "web/README.md", "node_modules/x/package.json")
        .map { LocalFileSystem.getInstance().findFileByPath(dir.resolve(it).toString())!! }
      manager.onPackageJsonAdded(files)
      manager.onPackageJsonContentChanged(files[1])
      manager.onPackageJsonRemoved(files[0])
      // Waits for an empty task on the event thread, so anything queued there earlier has run
      // before the events are checked.
      ApplicationManager.getApplication().invokeAndWait {}
      // README.md and the node_modules copy raise no event, and the events arrive in the order the
      // calls were made.
      assertEquals(listOf("CREATED package.json", "CREATED web/package.json", "CHANGED web/package.json", "DELETED package.json"), events)
      // After the root package.json is removed, only web/package.json is left valid.
      assertEquals(setOf(files[1]), manager.validPackageJsonFiles)
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
