// Stand-in for the host platform's wrapper panel: holds one component, which can be swapped.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class Wrapper : JPanel(BorderLayout()) {
  var targetComponent: JComponent? = null
    private set

  fun setContent(content: JComponent?) {
    removeAll()
    targetComponent = content
    content?.let { add(it, BorderLayout.CENTER) }
    revalidate()
  }
}
