/*
 * Holds the installer's small icons, grouped by where they are used; each is a 16 by 16 image
 * described by its name.
 */
package com.intellij.llmInstaller

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object LLMIcons {
  /**
   * Nothing draws on the image, so its pixels keep their initial, fully transparent value.
   */
  private fun icon(name: String): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name)

  object Login {
    val FeatureContext: Icon = icon("FeatureContext")
    val FeatureComment: Icon = icon("FeatureComment")
    val FeatureCodeBlock: Icon = icon("FeatureCodeBlock")
    val FeatureAnswer: Icon = icon("FeatureAnswer")
    val FeatureDocs: Icon = icon("FeatureDocs")
  }

  object Hub {
    val Toolbar: Icon = icon("Toolbar")
  }
}
