// Stand-in for the host platform's view that new files are created in: its directories.
package com.intellij.ide

import com.intellij.psi.PsiDirectory

interface IdeView {
  val directories: Array<PsiDirectory>
  fun getOrChooseDirectory(): PsiDirectory?
}
