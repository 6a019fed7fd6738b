// Stand-in for the host platform's holder of components shown elsewhere (on a client): they count as showing while held.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import com.intellij.util.ui.UIUtil
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

class ShowingContainer {
  private val components = ConcurrentHashMap.newKeySet<JComponent>()

  fun add(component: JComponent) {
    components.add(component)
    UIUtil.markAsShowing(component, true)
  }

  fun remove(component: JComponent) {
    if (components.remove(component)) UIUtil.markAsShowing(component, false)
  }

  companion object {
    private val containers = ConcurrentHashMap<Any, ShowingContainer>()

    /** The container of [project], or the application's one without a project. */
    @JvmStatic fun getInstance(project: Project?): ShowingContainer = containers.computeIfAbsent(project ?: Unit) { ShowingContainer() }
  }
}
