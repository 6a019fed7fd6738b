/*
 * Shows a notice as an inline banner in a left-aligned flow layout: its text label comes first,
 * then one button per createActionLabel call, in call order.
 */
package com.intellij.llmInstaller

import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.InlineBannerBase
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel

/** The notice as an inline banner. */
class AIAssistantNoticeImpl(text: String, status: EditorNotificationPanel.Status) : InlineBannerBase(status, 8, text), AIAssistantNotice {
  init {
    layout = FlowLayout(FlowLayout.LEFT)
    add(JLabel(text))
  }

  /**
   * The button is both added to the banner and returned to the caller.
   */
  override fun createActionLabel(text: String, action: () -> Unit): JComponent =
    JButton(text).also { it.addActionListener { action() }; add(it) }
}
