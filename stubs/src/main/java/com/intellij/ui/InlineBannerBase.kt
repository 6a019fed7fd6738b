// Stand-in for the host platform's inline banner: a panel of a status kind with a message, its content spaced by a gap.
package com.intellij.ui

import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.JPanel

open class InlineBannerBase(val status: EditorNotificationPanel.Status, gap: Int, val message: String) : JPanel() {
  init {
    border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color(0x8E, 0x6F, 0xD8)), BorderFactory.createEmptyBorder(gap, gap, gap, gap))
  }
}
