// Stand-in for the host platform's image loader of icons: the image formats the JDK reads (an SVG it can't read is
// an IOException).
package com.intellij.util

import java.awt.Image
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.imageio.ImageIO

object SVGLoader {
  @JvmStatic
  fun load(url: URL, scale: Float): Image = url.openStream().use { load(it, scale) }

  @JvmStatic
  fun load(stream: InputStream, scale: Float): Image {
    val image = ImageIO.read(stream) ?: throw IOException("Not an image this loader reads")
    return if (scale == 1f) image else image.getScaledInstance((image.width * scale).toInt(), (image.height * scale).toInt(), Image.SCALE_SMOOTH)
  }
}
