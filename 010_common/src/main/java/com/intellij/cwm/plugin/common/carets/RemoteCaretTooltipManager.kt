/*
 * One shared instance shows a user name next to a remote caret, at most one at a time. Each show
 * first hides the previous tooltip, then starts a one-shot timer that hides the new one after the
 * delay. On a headless machine the label is recorded but no window is opened.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.openapi.editor.Editor
import java.awt.GraphicsEnvironment
import javax.swing.JLabel
import javax.swing.JWindow
import javax.swing.Timer

/** Shows the name of a remote caret's user next to it for a while. */
class RemoteCaretTooltipManager {
  /** The tooltip shown now, if any. */
  @Volatile var currentTooltip: JLabel? = null
    private set
  private var window: JWindow? = null
  private var hideTimer: Timer? = null

  internal fun showUserTooltip(editor: Editor, caret: RemoteCaret, hideDelayMillis: Int) {
    // Hiding first stops the old timer, so it cannot hide the new tooltip.
    hide()
    val label = UsernameComponent(caret)
    currentTooltip = label
    if (!GraphicsEnvironment.isHeadless()) {
      // The window is sized to the label with pack before it is shown.
      window = JWindow().apply { contentPane.add(label); pack(); isVisible = true }
    }
    // Fires once; the Swing timer runs hide on the event thread.
    hideTimer = Timer(hideDelayMillis) { hide() }.apply { isRepeats = false; start() }
  }

  /**
   * Each step allows null, so hiding when nothing is shown changes nothing.
   */
  fun hide() {
    hideTimer?.stop()
    window?.dispose()
    window = null
    currentTooltip = null
  }

  companion object {
    private val instance = RemoteCaretTooltipManager()
    @JvmStatic fun getInstance(): RemoteCaretTooltipManager = instance
  }
}
