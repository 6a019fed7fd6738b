// Stand-in for the host debugger's helpers: source positions by offset or PSI element, the PSI element at an offset.
package com.intellij.xdebugger

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager

class XDebuggerUtil private constructor() {
  fun createPositionByOffset(file: VirtualFile?, offset: Int): XSourcePosition? {
    val document = file?.let { FileDocumentManager.getInstance().getDocument(it) } ?: return null
    val positionFile: VirtualFile = file
    if (offset < 0 || offset > document.textLength) return null
    return object : XSourcePosition {
      override val file = positionFile
      override val offset = offset
      override fun toString() = "${file.name}:${getLine() + 1}"
    }
  }

  fun createPositionByElement(element: PsiElement?): XSourcePosition? =
    element?.containingFile?.virtualFile?.let { createPositionByOffset(it, element.textOffset) }

  /**
   * This stub ignores checkXml and returns the PSI element found at the offset, while the
   * platform's version takes the flag into account.
   */
  fun findContextElement(virtualFile: VirtualFile, offset: Int, project: Project, checkXml: Boolean): PsiElement? =
    PsiManager.getInstance(project).findFile(virtualFile)?.findElementAt(offset)

  companion object {
    private val instance = XDebuggerUtil()

    @JvmStatic
    fun getInstance(): XDebuggerUtil = instance
  }
}
