// Stand-in for the host platform's icon loader: finds an icon file among the resources of a class's loader.
package com.intellij.openapi.util

import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.icons.ImageDataLoader
import java.awt.Image
import java.net.URL
import javax.imageio.ImageIO
import javax.swing.Icon

object IconLoader {
  /** The icon at [path] among [aClass]'s resources, or null when there is no such file. */
  @JvmStatic
  fun findIcon(path: String, aClass: Class<*>, deferUntilNecessary: Boolean, strict: Boolean): Icon? {
    val url = aClass.classLoader.getResource(path.removePrefix("/")) ?: return null
    return CachedImageIcon(UrlLoader(path, url))
  }

  private class UrlLoader(override val path: String, override val url: URL) : ImageDataLoader {
    override fun loadImage(): Image? = url.openStream().use { ImageIO.read(it) }
  }
}
