/*
 * Checks when the update notifier shows its notice for a package.json. After each content change
 * the test waits for queued work and then asks the notifier whether a notice is shown. The file
 * starts as broken JSON, then declares one dependency and one dev dependency, then gets
 * node_modules entries for them one at a time. The unit-test system property is set before the
 * project opens and cleared in finally.
 */
package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PackageJsonUpdateNotifierTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a package json without its node_modules asks to install them, a broken one and an installed one don't`() {
    System.setProperty("idea.is.unit.test", "true")
    val packageJsonPath = dir.resolve("package.json")
    Files.writeString(packageJsonPath, "{\"dependencies\": {\"left-pad\"")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val packageJson = LocalFileSystem.getInstance().findFileByPath(packageJsonPath.toString())!!
      val notifier = PackageJsonUpdateNotifier.getInstance(project)
      fun shownAfterChange(): Boolean {
        PackageJsonFileManager.getInstance(project).onPackageJsonContentChanged(packageJson)
        // Draining the event thread twice with 200 ms pauses, then once more, leaves time for work
        // started by the change to run and post its results before the notifier is asked.
        repeat(2) { ApplicationManager.getApplication().invokeAndWait {}; Thread.sleep(200) }
        ApplicationManager.getApplication().invokeAndWait {}
        return notifier.isNotificationShownInTests(packageJson)
      }
      // The truncated JSON gets no notice, so the first result is false.
      val shown = mutableListOf(shownAfterChange())
      Files.writeString(packageJsonPath, "{\"dependencies\": {\"left-pad\": \"^1.3.0\"}, \"devDependencies\": {\"is-odd\": \"^3.0.1\"}}")
      shown += shownAfterChange()
      // With left-pad installed but is-odd still absent the notice stays. It goes only after both
      // are present.
      Files.createDirectories(dir.resolve("node_modules/left-pad")).resolve("package.json").let { Files.writeString(it, "{}") }
      shown += shownAfterChange()
      Files.createDirectories(dir.resolve("node_modules/is-odd")).resolve("package.json").let { Files.writeString(it, "{}") }
      shown += shownAfterChange()
      // Expected, in order: broken file false, nothing installed true, one of two installed true,
      // both installed false.
      assertEquals(listOf(false, true, true, false), shown)
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
      System.clearProperty("idea.is.unit.test")
    }
  }
}
