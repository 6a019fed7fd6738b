// Stand-in for the host platform's file-reference helper: an extension that tells the host where file references in
// the files it claims are resolved from.
package com.intellij.psi.impl.source.resolve.reference.impl.providers

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

abstract class FileReferenceHelper {
  abstract fun getContexts(project: Project, file: VirtualFile): Collection<PsiFileSystemItem>

  abstract fun isMine(project: Project, file: VirtualFile): Boolean

  protected open fun isMyFile(project: Project, file: VirtualFile): Boolean = false

  companion object {
    /** The PSI directory or file of [file], or null if there is none. */
    @JvmStatic
    fun getPsiFileSystemItem(project: Project, file: VirtualFile): PsiFileSystemItem? =
      if (file.isDirectory) PsiManager.getInstance(project).findDirectory(file) else PsiManager.getInstance(project).findFile(file)
  }
}
