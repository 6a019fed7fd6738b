// Stand-in for the host platform's PSI file.
package com.intellij.psi

interface PsiFile : PsiFileSystemItem {
  val viewProvider: FileViewProvider
  override val isDirectory: Boolean get() = false
  /** Counts the changes of the file's tree. */
  val modificationStamp: Long get() = 0L
}
