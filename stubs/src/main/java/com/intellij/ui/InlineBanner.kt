// Stand-in for the host platform's inline banner with a message (see InlineBannerBase); its close button is a flag.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JLabel

open class InlineBanner(message: String, status: EditorNotificationPanel.Status) : InlineBannerBase(status, 8, message) {
  var isCloseButtonShown: Boolean = true
    private set

  init {
    layout = BorderLayout()
    add(JLabel("<html>$message</html>"), BorderLayout.CENTER)
  }

  fun showCloseButton(show: Boolean): InlineBanner = also { isCloseButtonShown = show }
  fun withPreferredWidth(width: Int): InlineBanner = also { preferredSize = Dimension(width, preferredSize.height) }
  fun withMinimumWidth(width: Int): InlineBanner = also { minimumSize = Dimension(width, minimumSize.height) }
}
