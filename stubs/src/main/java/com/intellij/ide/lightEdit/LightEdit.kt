// Stand-in for the host platform's light-edit mode: the project of a lone file opened without a project.
package com.intellij.ide.lightEdit

import com.intellij.openapi.project.Project

object LightEdit {
  /** Whether [project] is the light-edit mode's (none is: the stand-in opens projects on folders only). */
  @JvmStatic fun owns(project: Project?): Boolean = false
}
