// Stand-in for the container plugin's text field that shows a grey hint while empty.
package com.intellij.docker.ui.components

import java.awt.Color
import java.awt.Graphics
import javax.swing.JTextField

class JBTextFieldWithHint(columns: Int) : JTextField(columns) {
  var hint: String = ""

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (text.isEmpty() && hint.isNotEmpty()) {
      g.color = Color.GRAY
      g.drawString(hint, insets.left, height - insets.bottom - g.fontMetrics.descent)
    }
  }
}
