// Stand-in for the host platform's PSI utilities.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

object PsiUtilCore {
  /** The leaf of [file] at [offset]; the file itself when no leaf holds it (an empty file, or the end of the text). */
  @JvmStatic
  fun findFileSystemItem(project: Project?, file: VirtualFile): PsiFileSystemItem? =
    project?.let { PsiManager.getInstance(it) }?.let { if (file.isDirectory) it.findDirectory(file) else it.findFile(file) }

  /** The file of [element]'s containing file; null outside a file. */
  @JvmStatic
  fun getVirtualFile(element: PsiElement?): VirtualFile? = element?.containingFile?.virtualFile

  /** The node type of [element]; null for an element of no node. */
  @JvmStatic
  fun getElementType(element: PsiElement?): com.intellij.psi.tree.IElementType? = (element as? com.intellij.lang.ASTNode)?.elementType

  @JvmStatic
  fun getElementAtOffset(file: PsiFile, offset: Int): PsiElement = file.findElementAt(offset) ?: file.findElementAt(offset - 1) ?: file
}
