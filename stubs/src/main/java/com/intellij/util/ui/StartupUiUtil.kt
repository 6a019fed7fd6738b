// Stand-in for the host platform's look-and-feel helpers.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

object StartupUiUtil {
  @JvmStatic fun getLabelFont(): Font = UIManager.getFont("Label.font")

  /** Whether the look and feel is the dark one. */
  @JvmStatic fun isUnderDarcula(): Boolean = UIManager.getLookAndFeel()?.name?.contains("Darcula") == true
}
