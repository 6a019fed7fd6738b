// Stand-in for the host's Swing box of a UML-like diagram node: its title over its items.
package com.intellij.diagram.components

import com.intellij.diagram.DiagramNode
import java.awt.GridLayout
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel

class DiagramNodeContainer(val node: DiagramNode<*>, items: List<String>) : JPanel(GridLayout(0, 1)) {
  init {
    border = BorderFactory.createLineBorder(java.awt.Color.GRAY)
    add(JLabel(node.presentableTitle ?: ""))
    items.forEach { add(JLabel(it)) }
  }
}
