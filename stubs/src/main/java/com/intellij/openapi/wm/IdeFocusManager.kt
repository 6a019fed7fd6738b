// Stand-in for the host platform's focus manager: moves the keyboard focus to a component.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.Component

class IdeFocusManager private constructor() {
  /**
   * Returns nothing here, unlike the platform's, which returns an ActionCallback.
   */
  fun requestFocus(component: Component, forced: Boolean) {
    component.requestFocusInWindow()
  }

  companion object {
    private val instance = IdeFocusManager()
    @JvmStatic fun getInstance(project: Project?): IdeFocusManager = instance
  }
}
