// Stand-in for the host platform's link that runs an action when clicked.
package com.intellij.ui.components

import java.awt.event.ActionListener
import javax.swing.JButton

class ActionLink(text: String, perform: ActionListener) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener(perform)
  }
}
