// Stand-in for the TypeScript plugin's libraries: a file in a node_modules folder (a library) or in the bundled
// TypeScript package.
package com.intellij.lang.typescript.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object TypeScriptLibraryProvider {
  /** The library files bundled with TypeScript (lib.*.d.ts); the stand-in bundles none. */
  @JvmStatic
  fun getAllLibraries(project: Project): Set<VirtualFile> = emptySet()

  @JvmStatic
  fun checkLibraryFile(project: Project, file: VirtualFile): Boolean = isLibraryOrBundledLibraryFile(project, file)

  @JvmStatic
  fun isLibraryOrBundledLibraryFile(project: Project, file: VirtualFile): Boolean = "/node_modules/" in file.path
}
