// Stand-in for the container plugin's icons.
package com.intellij.docker

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object DockerIcons {
  @JvmField val Docker: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Docker")
}
