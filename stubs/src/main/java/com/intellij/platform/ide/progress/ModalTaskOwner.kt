// Stand-in for the host platform's owner of a modal progress: a project, or the guessed current window.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project

class ModalTaskOwner private constructor(val project: Project?) {
  companion object {
    /**
     * The guessed owner here carries no project and no window, unlike the platform's, which picks
     * the focused window.
     */
    fun guess(): ModalTaskOwner = ModalTaskOwner(null)
    fun project(project: Project): ModalTaskOwner = ModalTaskOwner(project)
  }
}
