// Stand-in for the host platform's spinner icon: an arc whose start turns each time it is painted.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class SpinningProgressIcon : Icon {
  private var step = 0

  override fun getIconWidth() = 16
  override fun getIconHeight() = 16
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    g.drawArc(x + 2, y + 2, 12, 12, (step++ % 8) * 45, 270)
  }
}
