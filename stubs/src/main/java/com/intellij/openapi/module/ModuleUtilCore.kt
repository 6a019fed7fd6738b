// Stand-in for the host platform's module utilities.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object ModuleUtilCore {
  @JvmStatic
  fun findModuleForFile(file: VirtualFile, project: Project): Module? = ModuleManager.getInstance(project).findModuleForFile(file)
}
