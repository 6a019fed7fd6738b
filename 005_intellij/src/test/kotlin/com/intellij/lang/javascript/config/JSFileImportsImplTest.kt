/*
 * Checks the import graph built over a folder: every file under the root becomes a root file, and
 * each file's out files are the files its imports resolve to. An extensionless ES import and a
 * require call both resolve, so a.js and b.ts point at each other. The unresolved "./missing" adds
 * nothing.
 */
package com.intellij.lang.javascript.config

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSFileImportsImplTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a folder's files are the roots, each file's resolved imports its out files`() {
    Files.writeString(dir.resolve("a.js"), "import { b } from './b';\nimport x from './missing';")
    Files.writeString(dir.resolve("b.ts"), "export const b = require('./a.js');")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val root = LocalFileSystem.getInstance().findFileByPath(dir.toString())!!
    val imports = JSFileImportsImpl(project, JSSimpleFileInclude(project, root))
    // Sorting by name makes the map's order, and so the comparison, independent of the order the
    // root files come in.
    val graph = imports.rootFiles.sortedBy { it.name }.associate { file ->
      file.name to mutableListOf<String>().also { out -> imports.getOutFiles(file) { out += it.name } }
    }
    assertEquals(mapOf("a.js" to listOf("b.ts"), "b.ts" to listOf("a.js")), graph)
  }
}
