// Stand-in for the host platform's icon helpers.
package com.intellij.util

import com.intellij.ui.icons.CachedImageIcon
import java.awt.Color
import java.awt.Toolkit
import java.awt.image.BufferedImage
import java.awt.image.FilteredImageSource
import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * In this stub, getAddIcon gives a blank 16×16 image, not the platform's Add icon, and scale
 * ignores its ancestor component, which the platform uses to find the scale.
 */
object IconUtil {
  private val ADD: Icon by lazy { ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Add") }

  @JvmStatic
  fun getAddIcon(): Icon = ADD

  /** The icon painted at [scale] times its size. */
  @JvmStatic
  fun scale(source: Icon, ancestor: java.awt.Component?, scale: Float): Icon = object : Icon {
    override fun getIconWidth(): Int = (source.iconWidth * scale).toInt()
    override fun getIconHeight(): Int = (source.iconHeight * scale).toInt()
    override fun paintIcon(c: java.awt.Component?, g: java.awt.Graphics, x: Int, y: Int) {
      val g2 = g.create() as java.awt.Graphics2D
      g2.translate(x, y)
      g2.scale(scale.toDouble(), scale.toDouble())
      source.paintIcon(c, g2, 0, 0)
      g2.dispose()
    }
  }

  /** The icon painted into an image. */
  @JvmStatic
  fun toImage(icon: Icon): java.awt.Image =
    BufferedImage(maxOf(icon.iconWidth, 1), maxOf(icon.iconHeight, 1), BufferedImage.TYPE_INT_ARGB).also {
      it.createGraphics().apply { icon.paintIcon(null, this, 0, 0) }.dispose()
    }

  /** The icon painted through a [ColorFilter] of [color]. */
  @JvmStatic
  fun colorize(source: Icon, color: Color, keepGray: Boolean): Icon {
    val filter = ColorFilter(color, keepGray)
    if (source is CachedImageIcon) return CachedImageIcon(source.originalLoader, source.objScale, filter, source.expUIPath, source.imageFlags)
    val image = BufferedImage(maxOf(source.iconWidth, 1), maxOf(source.iconHeight, 1), BufferedImage.TYPE_INT_ARGB)
    image.createGraphics().also { source.paintIcon(null, it, 0, 0) }.dispose()
    return ImageIcon(Toolkit.getDefaultToolkit().createImage(FilteredImageSource(image.source, filter)))
  }
}
