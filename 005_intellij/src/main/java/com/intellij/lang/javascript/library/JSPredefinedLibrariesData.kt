package com.intellij.lang.javascript.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webcore.libraries.ScriptingLibraryModel

/**
 * The predefined libraries of a project as the providers give them at one time: their files, and the core declarations
 * every file resolves against (for ECMAScript 5, those of no later edition).
 */
class JSPredefinedLibrariesData private constructor(
  val libraryModels: Set<ScriptingLibraryModel>,
  val requiredLibraryFilesForResolve: Set<VirtualFile>,
) {
  /**
   * LinkedHashSet keeps provider order and holds a file that two libraries share only once.
   */
  val libraryFiles: Set<VirtualFile> = libraryModels.flatMapTo(LinkedHashSet()) { it.sourceFiles }
  val libraryFilesForResolve: Set<VirtualFile> = libraryFiles + requiredLibraryFilesForResolve
  /**
   * A name holding es6 or es20xx, in any case, counts as later: lib.es2015.d.ts is left out and
   * lib.es5.d.ts is kept.
   */
  val requiredLibraryFilesForResolveES5: Set<VirtualFile> = requiredLibraryFilesForResolve.filterTo(LinkedHashSet()) { !LATER_EDITION.containsMatchIn(it.name) }

  fun isPredefinedFile(file: VirtualFile): Boolean = file in libraryFilesForResolve

  /**
   * A null name finds nothing; where a name repeats, the first in set order wins.
   */
  fun findPredefinedFileByName(name: String?): VirtualFile? = libraryFilesForResolve.firstOrNull { it.name == name }

  companion object {
    private val LATER_EDITION = Regex("""es(6|20\d\d)""", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun create(project: Project): JSPredefinedLibrariesData =
      JSPredefinedLibrariesData(JSPredefinedLibraryProvider.EP_NAME.extensionList.flatMapTo(LinkedHashSet()) { it.getPredefinedLibraries(project).asList() },
                                JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles())
  }
}
