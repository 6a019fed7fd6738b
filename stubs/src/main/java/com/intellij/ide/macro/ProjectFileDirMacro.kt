// Stand-in for the host platform's macro that expands to the project's folder.
package com.intellij.ide.macro

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.io.FileUtil

class ProjectFileDirMacro : Macro() {
  override val name: String = "ProjectFileDir"

  override fun expand(dataContext: DataContext): String? {
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    return project?.basePath?.let { FileUtil.toSystemDependentName(it) }
  }
}
