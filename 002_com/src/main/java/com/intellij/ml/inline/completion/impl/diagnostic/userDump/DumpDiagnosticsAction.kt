/*
 * Menu action, always enabled and visible, that asks the user to confirm a timed diagnostics dump
 * and then hands the work to DumpDiagnosticsService.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.userDump

import com.intellij.CommonBundle
import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages

internal class DumpDiagnosticsAction : DumbAwareAction() {
  /**
   * The update method only sets a flag, so running it on the EDT costs nothing.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = true
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The dialog names COLLECTION_TIME, the same constant collectDumpAndReport waits on.
    val dialog = MessageDialogBuilder.okCancel(
      MessageBundle.message("ml.completion.diagnostics.userDump.dialog.title"),
      MessageBundle.message("ml.completion.diagnostics.userDump.dialog.text", COLLECTION_TIME.toString())
    ).yesText(MessageBundle.message("ml.completion.diagnostics.userDump.dialog.yes"))
      .noText(CommonBundle.getCancelButtonText())
      .icon(Messages.getInformationIcon())

    // ask returns true only for the confirm button, so cancelling or closing the dialog does
    // nothing.
    if (dialog.ask(e.project)) {
      DumpDiagnosticsService.getInstance().launch()
    }
  }
}
