// Stand-in for the host platform's PSI file over a file on disk.
package com.intellij.psi.impl.source

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.SingleRootFileViewProvider

class PsiFileImpl(override val project: Project, override val virtualFile: VirtualFile) : PsiFile {
  override val viewProvider: FileViewProvider = SingleRootFileViewProvider(virtualFile)

  override fun toString(): String = "PsiFile:${virtualFile.path}"
}
