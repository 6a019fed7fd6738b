// Stand-in for the host platform's module utilities.
package com.intellij.openapi.module

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object ModuleUtilCore {
  @JvmStatic
  fun findModuleForFile(file: VirtualFile, project: Project): Module? = ModuleManager.getInstance(project).findModuleForFile(file)

  /** The module whose content root holds the file or directory of [element]. */
  @JvmStatic
  fun findModuleForPsiElement(element: PsiElement): Module? =
    ((element as? PsiFileSystemItem) ?: element.containingFile)?.let { findModuleForFile(it.virtualFile, element.project) }
}
