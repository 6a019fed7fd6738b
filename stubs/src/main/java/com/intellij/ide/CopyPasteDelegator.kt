// Stand-in for the host platform's copy, cut and paste of the PSI elements a view selects: copy and cut remember the
// files; paste copies (or, after a cut, moves) them into the directory the data context's paste target is or holds.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import javax.swing.JComponent

open class CopyPasteDelegator(val project: Project, val component: JComponent) {
  open fun getSelectedElements(): Array<PsiElement> = PsiElement.EMPTY_ARRAY

  private fun remember(cut: Boolean) {
    buffer = getSelectedElements().filterIsInstance<PsiFileSystemItem>().map { it.virtualFile.toNioPath() }
    moving = cut
  }

  val copyProvider: CopyProvider = object : CopyProvider {
    override fun performCopy(dataContext: DataContext) = remember(cut = false)
  }

  val cutProvider: CutProvider = object : CutProvider {
    override fun performCut(dataContext: DataContext) = remember(cut = true)
  }

  val pasteProvider: PasteProvider = object : PasteProvider {
    private fun target(dataContext: DataContext): Path? = when (val target = LangDataKeys.PASTE_TARGET_PSI_ELEMENT.getData(dataContext)) {
      is PsiDirectory -> target.virtualFile.toNioPath()
      is PsiFile -> target.virtualFile.toNioPath().parent
      else -> null
    }

    override fun isPastePossible(dataContext: DataContext): Boolean = buffer.isNotEmpty() && target(dataContext) != null

    override fun performPaste(dataContext: DataContext) {
      val target = target(dataContext) ?: return
      for (source in buffer) {
        val destination = target.resolve(source.fileName)
        // Writes to disk over any file of the same name, while the platform runs its copy or move
        // refactoring instead.
        if (moving) Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING)
        else Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING)
      }
      if (moving) buffer = emptyList()
    }
  }

  /**
   * Copied and cut files wait here, shared by all delegators, not on the system clipboard as in
   * the platform.
   */
  companion object {
    private var buffer: List<Path> = emptyList()
    private var moving = false
  }
}
