/*
 * Offers a restart action for the event's project: update shows and enables it only when the event
 * carries a project, and actionPerformed passes that project to the restarter, which restarts all
 * of the project's TypeScript services.
 */
package com.intellij.lang.typescript.compiler.action

import com.intellij.lang.typescript.compiler.TypeScriptServiceRestarter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation

/** Restarts the project's TypeScript services; enabled while the project has one. */
open class TypeScriptRestartServiceAction(serviceName: String) : AnAction("Restart $serviceName") {
  override fun update(e: AnActionEvent) {
    setEnableAndVisible(e.presentation, e.project != null)
  }

  /**
   * Visibility follows enablement, so without a project the action is hidden rather than greyed
   * out; subclasses may override this.
   */
  protected open fun setEnableAndVisible(presentation: Presentation, isEnabled: Boolean) {
    presentation.isEnabled = isEnabled
    presentation.isVisible = isEnabled
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when the event has no project.
    TypeScriptServiceRestarter.restartServices(e.project ?: return)
  }
}
