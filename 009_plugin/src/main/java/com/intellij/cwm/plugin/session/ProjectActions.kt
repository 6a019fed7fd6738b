/*
 * Stops sharing by clearing the project's invite link and start flag in SessionServices.
 */
package com.intellij.cwm.plugin.session

import com.intellij.openapi.project.Project

object ProjectActions {
  /** Stops sharing [project]. */
  fun stopSession(project: Project) = SessionServices.getInstance(project).reset()
}
