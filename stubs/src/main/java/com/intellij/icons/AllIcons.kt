// Stand-in for the host platform's icon set; here the class whose loader finds icon files, and the node icons the
// parts show, painted as plain shapes.
package com.intellij.icons

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class AllIcons private constructor() {
  object Nodes {
    @JvmField val Toolbox: Icon = SquareIcon(Color(0x3D, 0x8B, 0xF2))
  }

  private class SquareIcon(private val color: Color) : Icon {
    override fun getIconWidth() = 16
    override fun getIconHeight() = 16
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      g.color = color
      g.fillRoundRect(x + 1, y + 1, 14, 14, 4, 4)
    }
  }
}
