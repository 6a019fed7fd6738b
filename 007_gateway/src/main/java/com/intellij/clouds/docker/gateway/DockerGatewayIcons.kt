/*
 * Holds the dev-container icon, an empty, fully transparent 16×16 ARGB image.
 */
package com.intellij.clouds.docker.gateway

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object DockerGatewayIcons {
  @JvmField val DevContainers: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "DevContainers")
}
