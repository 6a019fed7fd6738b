/*
 * Each picture is a fixed-size ARGB image described by its name, built once on first use of the
 * object: 120 by 32, 24 by 24 and 300 by 300, in the order declared.
 */
package com.intellij.llmInstaller

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/** The assistant's name and pictures, as the installer shows them. */
object LLMInstallerAIAssistantBranding {
  const val Name: String = "AI Assistant"
  val LogoFull: Icon = ImageIcon(BufferedImage(120, 32, BufferedImage.TYPE_INT_ARGB), "LogoFull")
  val LogoToolWindow: Icon = ImageIcon(BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB), "LogoToolWindow")
  val ToolwindowBackground: Icon = ImageIcon(BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB), "ToolwindowBackground")
}
