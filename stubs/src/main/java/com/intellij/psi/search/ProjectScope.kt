// Stand-in for the host platform's project scopes: their names.
package com.intellij.psi.search

object ProjectScope {
  @JvmStatic
  fun getProjectFilesScopeName(): String = "Project Files"

  /** The files of the project's content. */
  @JvmStatic
  fun getContentScope(project: com.intellij.openapi.project.Project): GlobalSearchScope = GlobalSearchScope.projectScope(project)
}
