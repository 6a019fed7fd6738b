// Stand-in for the host platform's tabs component: a Swing panel that shows one tab's component at a time.
package com.intellij.ui.tabs.impl

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class JBTabsImpl : JPanel(BorderLayout()) {
  /** The width of the line drawn around the tabs. */
  var borderThickness: Int = 1

  fun addTab(component: JComponent) {
    // Each tab replaces the last one here; the platform keeps every tab added.
    removeAll()
    add(component, BorderLayout.CENTER)
  }
}
