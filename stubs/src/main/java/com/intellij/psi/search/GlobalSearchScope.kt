// Stand-in for the host platform's search scope: a set of files, here the files under a project's folder.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile

abstract class GlobalSearchScope : SearchScope {
  abstract fun contains(file: VirtualFile): Boolean

  /** As a file filter: whether the scope holds [file]. */
  fun accept(file: VirtualFile): Boolean = contains(file)

  /**
   * True for every module here, whatever the scope holds.
   */
  open fun isSearchInModuleContent(aModule: com.intellij.openapi.module.Module): Boolean = true

  open fun isSearchInLibraries(): Boolean = false

  /** The files in both scopes. */
  fun intersectWith(scope: GlobalSearchScope): GlobalSearchScope {
    val outer = this
    return object : GlobalSearchScope() {
      override fun contains(file: VirtualFile): Boolean = outer.contains(file) && scope.contains(file)
    }
  }

  companion object {
    /** The files of [scope] whose type is one of [fileTypes]. */
    @JvmStatic
    fun getScopeRestrictedByFileTypes(scope: GlobalSearchScope, vararg fileTypes: com.intellij.openapi.fileTypes.FileType): GlobalSearchScope =
      object : GlobalSearchScope() {
        override fun contains(file: VirtualFile): Boolean = scope.contains(file) && file.fileType in fileTypes
      }

    /**
     * [project] is ignored; only the listed files count.
     */
    @JvmStatic
    fun filesScope(project: Project, files: Collection<VirtualFile>): GlobalSearchScope = object : GlobalSearchScope() {
      override fun contains(file: VirtualFile): Boolean = file in files
    }

    @JvmStatic
    fun fileScope(file: com.intellij.psi.PsiFile): GlobalSearchScope = object : GlobalSearchScope() {
      override fun contains(other: VirtualFile): Boolean = other == file.virtualFile
    }

    @JvmStatic
    fun projectScope(project: Project): GlobalSearchScope = object : GlobalSearchScope() {
      override fun contains(file: VirtualFile): Boolean = ProjectFileIndex.getInstance(project).isInContent(file)
    }
  }
}
