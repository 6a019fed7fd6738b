package com.jetbrains.rdserver.projectView

import com.intellij.ide.IdeView
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

/** The view new files go to: the directories a client selected in its project view, or those of the files it selected. */
internal class BackendIdeView(private val selection: () -> List<PsiFileSystemItem>?) : IdeView {
  override val directories: Array<PsiDirectory>
    get() = selection().orEmpty().mapNotNull { it as? PsiDirectory ?: (it as? PsiFile)?.containingDirectory }.distinct().toTypedArray()

  /**
   * Null unless exactly one directory results.
   */
  override fun getOrChooseDirectory(): PsiDirectory? = directories.singleOrNull()
}
