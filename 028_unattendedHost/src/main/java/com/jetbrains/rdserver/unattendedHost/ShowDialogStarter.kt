package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

/** Opens the dialog an action shows: performs the action [invokeAction] names, in [project] if there is one. */
class ShowDialogStarter(private val project: Project?) {
  fun invokeAction(actionId: String) {
    // An unknown action id throws IllegalStateException.
    val action = ActionManager.getInstance().getAction(actionId) ?: error("No action $actionId")
    // Only PROJECT is answered, and it may be null; every other data key gives null.
    val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }
    action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "CommandLine", context))
  }
}
