// Stand-in for the host platform's Swing helpers.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import javax.swing.JRootPane
import javax.swing.SwingUtilities
import javax.swing.UIManager

object UIUtil {
  @JvmStatic fun getRootPane(component: Component?): JRootPane? = component?.let { SwingUtilities.getRootPane(it) }

  @JvmStatic fun invokeLaterIfNeeded(runnable: Runnable) = if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)

  @JvmStatic fun getLabelInfoForeground(): Color = UIManager.getColor("Label.disabledForeground") ?: Color.GRAY
}
