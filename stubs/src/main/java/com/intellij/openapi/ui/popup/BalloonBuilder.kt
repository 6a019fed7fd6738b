// Stand-in for the host platform's balloon builder: the options a balloon is made with.
package com.intellij.openapi.ui.popup

import javax.swing.JComponent

class BalloonBuilder(private val content: JComponent) {
  var hideOnClickOutside: Boolean = false
  var showCallout: Boolean = true
    private set
  var hideOnLinkClick: Boolean = false
    private set

  fun setShowCallout(show: Boolean) { showCallout = show }
  fun setHideOnLinkClick(hide: Boolean) { hideOnLinkClick = hide }

  /**
   * Only hideOnClickOutside reaches the balloon; the platform applies every option.
   */
  fun createBalloon(): Balloon = com.intellij.ui.BalloonImpl(content, hideOnClickOutside)
}
