/*
 * Shows a modal prompt to allow sending usage statistics, with the consent's own text beneath it
 * and three buttons: send, don't send and cancel.
 */
package org.jetbrains.completion.full.line.impl.platform.logs

import com.intellij.ide.gdpr.Consent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import org.jetbrains.completion.full.line.impl.settings.FullLineBundle

/**
 * Asks the user to allow sending usage statistics: OK sends, "don't send" closes with [DialogWrapper.NEXT_USER_EXIT_CODE],
 * cancel leaves the consent as it was.
 */
internal class AskToEnableSendingDialog(project: Project, private val consent: Consent) : DialogWrapper(project) {
  init {
    // The label is set before init(), because DialogWrapper builds its buttons during init().
    okAction.putValue(Action.NAME, FullLineBundle.message("full.line.ask.for.logs.dialog.send"))
    init()
  }

  /**
   * HTML puts the consent text on its own line, in small type, below the prompt.
   */
  override fun createCenterPanel(): JComponent =
    JLabel("<html>${FullLineBundle.message("full.line.ask.for.logs.dialog.text")}<br><small>${consent.text}</small></html>")

  override fun createActions(): Array<Action> = arrayOf(
    okAction,
    object : AbstractAction(FullLineBundle.message("full.line.ask.for.logs.dialog.do.not.send")) {
      // The dialog closes with NEXT_USER_EXIT_CODE, so callers can tell "don't send" apart from
      // the OK and cancel exit codes.
      override fun actionPerformed(e: ActionEvent) = close(NEXT_USER_EXIT_CODE)
    },
    cancelAction,
  )
}
