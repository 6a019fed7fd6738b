// Stand-in for the host platform's common icons: blank images of the icon size, named.
package com.intellij.util

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object PlatformIcons {
  @JvmField val FOLDER_ICON: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Folder")
  @JvmField val LIBRARY_ICON: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Library")
}
