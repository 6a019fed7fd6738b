// Stand-in for the AI plugin's name and logo.
package com.intellij.ml.llm.core

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AIAssistantBranding {
  val Logo16Colored: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Logo16Colored")

  fun getName(): String = "AI Assistant"
}
