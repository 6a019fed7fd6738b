// Stand-in for the host platform's PSI directory over a folder on disk.
package com.intellij.psi.impl.file

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

class PsiDirectoryImpl(override val project: Project, override val virtualFile: VirtualFile) : PsiDirectory {
  override fun toString(): String = "PsiDirectory:${virtualFile.path}"
}
