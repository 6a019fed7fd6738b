// Stand-in for the host platform's separator line with a caption.
package com.intellij.ui

import javax.swing.JSeparator

class SeparatorWithText : JSeparator() {
  /**
   * Stored but never painted here.
   */
  var caption: String? = null
  var isCaptionCentered = true
}
