// Stand-in for the host platform's check of a file's syntax: whether its PSI tree holds an error element.
package com.intellij.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiManager

object PsiErrorElementUtil {
  @JvmStatic
  fun hasErrors(project: Project, file: VirtualFile): Boolean = PsiManager.getInstance(project).findFile(file)?.let(::hasErrorElement) ?: false

  private fun hasErrorElement(element: PsiElement): Boolean = element is PsiErrorElement || element.children.any(::hasErrorElement)
}
