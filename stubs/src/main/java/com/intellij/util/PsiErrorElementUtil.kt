// Stand-in for the host platform's check of a file's syntax: whether its PSI tree holds an error element.
package com.intellij.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil

object PsiErrorElementUtil {
  @JvmStatic
  fun hasErrors(project: Project, file: VirtualFile): Boolean = PsiTreeUtil.hasErrorElements(PsiManager.getInstance(project).findFile(file))
}
