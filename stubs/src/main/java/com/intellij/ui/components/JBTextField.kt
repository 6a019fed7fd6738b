// Stand-in for the host platform's text field.
package com.intellij.ui.components

import javax.swing.JTextField

open class JBTextField : JTextField() {
  /** The hint shown while the field is empty. */
  val emptyText = StatusText()

  /**
   * Only stored here; the platform paints this hint in the empty field.
   */
  class StatusText {
    var text: String = ""
  }
}
