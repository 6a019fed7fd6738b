/*
 * Checks which package roots the imports of a folder reach. app imports from lib by a relative
 * path and from its own nested package sub, while nothing imports other. The expected roots are
 * app and lib: sub, nested under app which was found first, is left out, and other is never
 * reached.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSCrossLocalPackageImportsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the package roots a folder's imports reach, a nested root under one found before left out`() {
    mapOf("app/package.json" to "{}", "app/main.js" to "import { b } from '../lib/b';\nimport './sub/c';",
          "app/sub/package.json" to "{}", "app/sub/c.js" to "", "lib/package.json" to "{}", "lib/b.ts" to "export const b = 1;",
          "other/package.json" to "{}", "other/d.js" to "").forEach { (name, text) ->
      Files.createDirectories(dir.resolve(name).parent)
      Files.writeString(dir.resolve(name), text)
    }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val app = LocalFileSystem.getInstance().findFileByPath(dir.resolve("app").toString())!!
    // Roots are compared by folder name, in the order returned.
    assertEquals(listOf("app", "lib"), JSCrossLocalPackageImports.detectRelatedRoots(project, app).map { it.name })
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
