// Stand-in for the host platform's Swing helpers.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import javax.swing.JRootPane
import javax.swing.SwingUtilities
import javax.swing.UIManager

object UIUtil {
  /** Enables or disables [component], and with [recursively] everything in it. */
  @JvmStatic fun setEnabled(component: java.awt.Component, enabled: Boolean, recursively: Boolean) {
    component.isEnabled = enabled
    if (recursively && component is java.awt.Container) component.components.forEach { setEnabled(it, enabled, true) }
  }

  @JvmStatic fun getRootPane(component: Component?): JRootPane? = component?.let { SwingUtilities.getRootPane(it) }

  @JvmStatic fun getLabelInfoForeground(): Color = UIManager.getColor("Label.disabledForeground") ?: Color.GRAY
}
