// Stand-in for the host platform's animated icon: here a busy spinner whose frame follows the clock.
package com.intellij.ui

import java.awt.BasicStroke
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.Icon

abstract class AnimatedIcon : Icon {
  object Default : AnimatedIcon() {
    val INSTANCE: AnimatedIcon get() = this
  }

  override fun getIconWidth() = 16
  override fun getIconHeight() = 16

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val g2 = g.create() as Graphics2D
    g2.stroke = BasicStroke(2f)
    g2.drawArc(x + 2, y + 2, 12, 12, (System.currentTimeMillis() / 4 % 360).toInt(), 270)
    g2.dispose()
    c?.repaint(50)
  }
}
