// Stand-in for the host platform's builder of yes/no and OK/cancel questions.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

class MessageDialogBuilder private constructor(private val title: String, private val message: String) {
  private var yesText = "OK"
  private var noText = "Cancel"
  private var icon: Icon? = null

  fun yesText(text: String) = apply { yesText = text }
  fun noText(text: String) = apply { noText = text }
  fun icon(icon: Icon?) = apply { this.icon = icon }

  /** True when the user answered yes. */
  fun ask(project: Project?): Boolean = Messages.showDialog(message, title, arrayOf(yesText, noText), 0, icon) == Messages.YES

  companion object {
    @JvmStatic
    fun okCancel(title: String, message: String): MessageDialogBuilder = MessageDialogBuilder(title, message)
  }
}
