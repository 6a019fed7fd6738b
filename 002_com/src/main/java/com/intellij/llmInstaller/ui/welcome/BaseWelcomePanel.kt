package com.intellij.llmInstaller.ui.welcome

import java.awt.BorderLayout
import javax.swing.JPanel

/** A page of the welcome screen, with a way back and to other features. */
abstract class BaseWelcomePanel : JPanel(BorderLayout()) {
  /**
   * Both actions default to doing nothing, so a page works even if its owner never sets them.
   */
  protected var backAction: Runnable = Runnable {}
  protected var featureSelectedAction: WelcomeFeatureSelectedAction = WelcomeFeatureSelectedAction { _, _, _, _ -> }

  fun setOnBack(action: Runnable) { backAction = action }

  fun setOnFeatureSelected(action: WelcomeFeatureSelectedAction) { featureSelectedAction = action }
}
