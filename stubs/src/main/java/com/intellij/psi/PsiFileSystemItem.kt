// Stand-in for the host platform's PSI file-system item: a file or a directory seen as PSI.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

interface PsiFileSystemItem : PsiElement {
  val virtualFile: VirtualFile
  val name: String get() = virtualFile.name
  val isDirectory: Boolean
}
