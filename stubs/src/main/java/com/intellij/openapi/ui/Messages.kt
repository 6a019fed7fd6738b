// Stand-in for the host platform's message dialogs; without a display the message is logged.
package com.intellij.openapi.ui

import com.intellij.openapi.diagnostic.Logger
import java.awt.GraphicsEnvironment
import javax.swing.JOptionPane

object Messages {
  @JvmStatic
  fun showErrorDialog(message: String, title: String) {
    if (GraphicsEnvironment.isHeadless()) Logger.getInstance(Messages::class.java).warn("$title: $message")
    else JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog(title).apply { isModal = false; isVisible = true }
  }
}
