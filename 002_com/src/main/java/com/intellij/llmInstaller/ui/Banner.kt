package com.intellij.llmInstaller.ui

import java.awt.Color
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/** The picture on top of the assistant's panels. */
internal object Banner {
  /**
   * A transparent 400 by 100 image.
   */
  val ICON: Icon = ImageIcon(BufferedImage(400, 100, BufferedImage.TYPE_INT_ARGB), "Banner")
  val BACKGROUND: Color = Color(0x1E, 0x1F, 0x22)
}
