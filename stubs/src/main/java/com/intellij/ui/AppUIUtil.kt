// Stand-in for the host platform's application UI helpers: the product's icon (a plain square of the size asked for).
package com.intellij.ui

import com.intellij.ui.scale.ScaleContext
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AppUIUtil {
  @JvmStatic fun loadApplicationIcon(context: ScaleContext, size: Int): Icon =
    (size * context.scale).toInt().let { ImageIcon(BufferedImage(it, it, BufferedImage.TYPE_INT_ARGB), "application") }
}
