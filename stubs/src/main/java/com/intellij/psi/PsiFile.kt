// Stand-in for the host platform's PSI file.
package com.intellij.psi

interface PsiFile : PsiFileSystemItem {
  val viewProvider: FileViewProvider
  override val isDirectory: Boolean get() = false
  override val containingFile: PsiFile get() = this

  /** The directory the file stands in. */
  val containingDirectory: PsiDirectory? get() = virtualFile.parent?.let { PsiManager.getInstance(project).findDirectory(it) }
  /** Counts the changes of the file's tree. */
  val modificationStamp: Long get() = 0L
}
