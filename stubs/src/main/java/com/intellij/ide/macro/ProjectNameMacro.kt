// Stand-in for the host platform's macro that expands to the project's name.
package com.intellij.ide.macro

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.io.FileUtil

class ProjectNameMacro : Macro() {
  override val name: String = "ProjectName"

  override fun expand(dataContext: DataContext): String? {
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    return project?.name
  }
}
