/*
 * Checks that the project's custom registry service reads a scoped registry from an .npmrc beside
 * package.json and matches package names against that scope. The project is opened from a
 * temporary directory holding both files and closed in finally, whatever the assertions do.
 */
package com.intellij.javascript.nodejs.npm.registry

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CustomNpmRegistryServiceTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `scoped registries come from npm config, public registries are left out`() {
    // Maps the @acme scope to a registry URL. The found pair is expected to print as (scope, URL).
    Files.writeString(dir.resolve(".npmrc"), "@acme:registry=https://r\n")
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"demo\"}\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val service = project.getService(CustomNpmRegistryService::class.java)
      val root = LocalFileSystem.getInstance().findFileByPath(dir.toString())!!
      assertEquals("(@acme, https://r)", service.findRegistry(root, "@acme/widgets").toString())
      // A bare prefix of the scope, @ac, still finds the @acme registry, so the match is not made
      // on the full scope name.
      assertEquals("(@acme, https://r)", service.findRegistry(root, "@ac").toString())
      // An unscoped name and a different scope both give null.
      assertNull(service.findRegistry(root, "left-pad"))
      assertNull(service.findRegistry(root, "@other/x"))
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
