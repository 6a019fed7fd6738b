// Stand-in for the host platform's image icon: the image of its loader, scaled and filtered, read once.
package com.intellij.ui.icons

import java.awt.Component
import java.awt.Graphics
import java.awt.Image
import java.awt.Toolkit
import java.awt.image.FilteredImageSource
import java.net.URL
import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * Loads its image once, on first use, then scales and filters it; unlike the platform's icon,
 * expUIPath and imageFlags never change which image is drawn.
 */
class CachedImageIcon(
  val originalLoader: ImageDataLoader,
  val objScale: Float? = null,
  val localFilterSupplier: RgbImageFilterSupplier? = null,
  val expUIPath: String? = null,
  val imageFlags: Int = 0,
) : Icon {
  val originalPath: String? get() = originalLoader.path
  val url: URL? get() = originalLoader.url

  private val image: Image? by lazy {
    var image = originalLoader.loadImage() ?: return@lazy null
    if (objScale != null) image = image.getScaledInstance((image.getWidth(null) * objScale).toInt(), (image.getHeight(null) * objScale).toInt(), Image.SCALE_SMOOTH)
    localFilterSupplier?.let { image = Toolkit.getDefaultToolkit().createImage(FilteredImageSource(image.source, it.filter)) }
    ImageIcon(image).image
  }

  fun scale(scale: Float): Icon = CachedImageIcon(originalLoader, scale, localFilterSupplier, expUIPath, imageFlags)

  override fun getIconWidth() = image?.getWidth(null) ?: 0
  override fun getIconHeight() = image?.getHeight(null) ?: 0
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    image?.let { g.drawImage(it, x, y, c) }
  }
}
