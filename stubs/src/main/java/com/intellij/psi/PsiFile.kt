// Stand-in for the host platform's PSI file.
package com.intellij.psi

interface PsiFile : PsiFileSystemItem {
  val viewProvider: FileViewProvider
  override val isDirectory: Boolean get() = false
  override val containingFile: PsiFile get() = this

  /** The leaf element at [offset] of the file's text; null past its end. */
  fun findElementAt(offset: Int): PsiElement? = null
}
