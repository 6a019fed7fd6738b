/*
 * Shows a notice as an editor notification panel whose text and action buttons sit left to right
 * in a flow layout.
 */
package com.intellij.llmInstaller

import com.intellij.ui.EditorNotificationPanel
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel

/** The notice as an editor notification panel. */
class EditorNotificationPanelShim(text: String, val status: EditorNotificationPanel.Status) : EditorNotificationPanel(), AIAssistantNotice {
  init {
    layout = FlowLayout(FlowLayout.LEFT)
    add(JLabel(text))
  }

  /**
   * Each call adds a new button after the ones already there; clicking it runs action.
   */
  override fun createActionLabel(text: String, action: () -> Unit): JComponent =
    JButton(text).also { it.addActionListener { action() }; add(it) }
}
