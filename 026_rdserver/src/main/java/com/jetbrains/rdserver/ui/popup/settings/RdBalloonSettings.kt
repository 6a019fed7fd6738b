package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rd.ide.model.BeBalloonSettings
import javax.swing.JComponent

/** A balloon shown on a client: its content and options. */
class RdBalloonSettings(val content: JComponent) {
  var title: String? = null
  var hideOnClickOutside = true
  var hideOnKeyOutside = true

  /**
   * Only the title and the two hide flags go into this model; content is not part of it.
   */
  fun toBeModel() = BeBalloonSettings(title, hideOnClickOutside, hideOnKeyOutside)
}
