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
  @JvmStatic fun getInactiveTextColor(): Color = UIManager.getColor("textInactiveText") ?: Color.GRAY
  @JvmStatic fun getListForeground(): Color = UIManager.getColor("List.foreground") ?: Color.BLACK
  @JvmStatic fun getListBackground(): Color = UIManager.getColor("List.background") ?: Color.WHITE

  /** Text sizes of labels. */
  enum class ComponentStyle(val scale: Float) { LARGE(1.2f), REGULAR(1f), SMALL(0.9f), MINI(0.8f) }

  /** Sizes the font of [component] for [style]. */
  @JvmStatic fun applyStyle(style: ComponentStyle, component: Component) {
    component.font = component.font.deriveFont(component.font.size2D * style.scale)
  }
}
