/*
 * Checks that the Jest detector reports tests under a source folder only when the package.json
 * beside that folder lists jest. The test writes two sibling folders into a temporary directory,
 * opens the directory as a project, asks the detector about each src folder and closes the project
 * in finally.
 */
package com.intellij.javascript.jest

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JestDetectorTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `tests are under a folder whose package json depends on jest`() {
    // app lists jest in devDependencies and lib lists only mocha, so only app is expected to be
    // true.
    val packageJsons = mapOf("app" to """{"devDependencies": {"jest": "^29.0.0"}}""", "lib" to """{"dependencies": {"mocha": "^10.0.0"}}""")
    for ((folder, text) in packageJsons) {
      Files.createDirectories(dir.resolve("$folder/src"))
      Files.writeString(dir.resolve("$folder/package.json"), text)
    }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val detector = JestDetector.getInstance()
      // Maps each folder name to the detector's answer for its src folder. Those folders were just
      // created, so the non-null assertion holds.
      val found = packageJsons.keys.associateWith { detector.hasTestsUnderDirectory(project, LocalFileSystem.getInstance().findFileByPath(dir.resolve("$it/src").toString())!!) }
      assertEquals(mapOf("app" to true, "lib" to false), found)
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
