// Stand-in for the host platform's popup: a Swing component and whether it takes the focus when shown.
package com.intellij.openapi.ui.popup

import javax.swing.JComponent

interface JBPopup {
  val content: JComponent
  fun setRequestFocus(requestFocus: Boolean)
}
