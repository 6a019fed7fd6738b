/*
 * Action labelled from the message bundle that opens the settings dialog on the inline completion
 * page. It uses the project given at construction, which may be null, rather than the event's
 * project.
 */
package com.intellij.ml.inline.completion.impl.inline

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class MLCompletionGoToSettingsAction(private val project: Project?) : AnAction(MessageBundle.message("ml.completion.tooltip.action.settings"), null, null) {
  override fun actionPerformed(e: AnActionEvent) {
    ShowSettingsUtilImpl.showSettingsDialog(project, "editor.preferences.inline.completion", null)
  }
}
