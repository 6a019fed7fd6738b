// Stand-in for the host platform's text area.
package com.intellij.ui.components

import javax.swing.JTextArea

open class JBTextArea(text: String = "") : JTextArea(text) {
  /** The text shown while the area is empty. */
  val emptyText: StatusText = StatusText()

  /**
   * Only stored here; the platform paints this text in the empty area.
   */
  class StatusText {
    var text: String = ""
  }
}
