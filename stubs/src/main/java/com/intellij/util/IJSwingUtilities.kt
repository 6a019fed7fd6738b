// Stand-in for the host platform's Swing helpers: the look and feel applied again to a component tree.
package com.intellij.util

import java.awt.Component
import javax.swing.SwingUtilities

object IJSwingUtilities {
  @JvmStatic fun updateComponentTreeUI(component: Component?) = component?.let(SwingUtilities::updateComponentTreeUI)
}
