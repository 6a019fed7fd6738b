// Stand-in for the host platform's caption of a popup with a title and its icon (another when inactive).
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JLabel

/**
 * The inactive icon is never shown here.
 */
class TitlePanel(private val regular: Icon?, private val inactive: Icon?) : CaptionPanel() {
  private val label = JLabel(null, regular, JLabel.CENTER).also { add(it, BorderLayout.CENTER) }

  fun setText(text: String?) { label.text = text }
}
