// Stand-in for the host platform's PSI file.
package com.intellij.psi

interface PsiFile : PsiFileSystemItem {
  val viewProvider: FileViewProvider
  override val isDirectory: Boolean get() = false
}
