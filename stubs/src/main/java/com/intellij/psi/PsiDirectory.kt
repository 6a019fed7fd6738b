// Stand-in for the host platform's PSI directory.
package com.intellij.psi

interface PsiDirectory : PsiFileSystemItem {
  override val isDirectory: Boolean get() = true
}
