// Stand-in for the host platform's component that paints on behalf of its children: a panel wrapping one.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

interface PaintingParent {
  open class Wrapper(component: JComponent) : JPanel(BorderLayout()), PaintingParent {
    init {
      add(component)
    }
  }
}
