// Stand-in for the host platform's scroll pane factory.
package com.intellij.ui

import com.intellij.ui.components.JBScrollPane
import java.awt.Component
import javax.swing.JScrollPane

object ScrollPaneFactory {
  @JvmStatic
  @JvmOverloads
  fun createScrollPane(view: Component?, withoutBorder: Boolean = false): JScrollPane =
    JBScrollPane(view).also { if (withoutBorder) it.border = null }
}
