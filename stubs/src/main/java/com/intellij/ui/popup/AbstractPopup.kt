// Stand-in for the host platform's popup: its content in a panel of the popup's own, shown in a window at a point.
package com.intellij.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.JBPopup
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class AbstractPopup(component: JComponent, val title: String?) : JBPopup, Disposable {
  /** The panel a popup's content sits in. */
  class MyContentPanel : JPanel(BorderLayout())

  override val content: JComponent = MyContentPanel().apply { add(component) }
  var isRequestFocus = true
    private set

  override fun setRequestFocus(requestFocus: Boolean) {
    isRequestFocus = requestFocus
  }

  /** Closes the popup's window. */
  override fun dispose() = cancel()
}
