package com.intellij.llmInstaller.ui

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/** The larger pictures of the installer, made on first use. */
internal object Images {
  object Hub {
    /**
     * Lazy, so the image is built on first access, not when Hub loads.
     */
    val BACKGROUND: Lazy<Icon> = lazy { ImageIcon(BufferedImage(320, 200, BufferedImage.TYPE_INT_ARGB), "HubBackground") }
  }
}
