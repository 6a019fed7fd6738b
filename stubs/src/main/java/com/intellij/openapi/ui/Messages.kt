// Stand-in for the host platform's message boxes.
package com.intellij.openapi.ui

import java.awt.Component
import javax.swing.JOptionPane

object Messages {
  @JvmStatic
  fun showErrorDialog(component: Component?, message: String, title: String) =
    JOptionPane.showMessageDialog(component, message, title, JOptionPane.ERROR_MESSAGE)
}
