// Stand-in for the host platform's message dialogs: option panes, or the answer a test or headless run set with
// TestDialogManager (none set: the dialog is cancelled).
package com.intellij.openapi.ui

import com.intellij.openapi.diagnostic.Logger
import java.awt.Component
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
  const val OK: Int = 0
  const val YES: Int = 0
  const val NO: Int = 1
  const val CANCEL: Int = 2

  @JvmStatic
  fun getInformationIcon(): Icon? = UIManager.getIcon("OptionPane.informationIcon")

  /** Shows [message] with one button per option; the index of the chosen one, or -1 when closed. */
  @JvmStatic
  fun showDialog(message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int {
    TestDialogManager.answer(message)?.let { return it }
    // With no answer set this gives -1; the platform's default test answer throws instead.
    if (GraphicsEnvironment.isHeadless()) return -1
    return JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, icon, options,
                                        options.getOrNull(defaultOptionIndex))
  }

  @JvmStatic
  fun showErrorDialog(component: Component?, message: String, title: String) =
    JOptionPane.showMessageDialog(component, message, title, JOptionPane.ERROR_MESSAGE)

  /** Without a display the message is logged. */
  @JvmStatic
  fun showErrorDialog(message: String, title: String) {
    if (GraphicsEnvironment.isHeadless()) Logger.getInstance(Messages::class.java).warn("$title: $message")
    else JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog(title).apply { isModal = false; isVisible = true }
  }
}
