// Stand-in for the host platform's Swing helpers.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import javax.swing.JRootPane
import javax.swing.SwingUtilities
import javax.swing.UIManager

object UIUtil {
  @JvmStatic fun getRootPane(component: Component?): JRootPane? = component?.let { SwingUtilities.getRootPane(it) }

  @JvmStatic fun getLabelInfoForeground(): Color = UIManager.getColor("Label.disabledForeground") ?: Color.GRAY
  @JvmStatic fun getInactiveTextColor(): Color = UIManager.getColor("textInactiveText") ?: Color.GRAY
  @JvmStatic fun getListForeground(): Color = UIManager.getColor("List.foreground") ?: Color.BLACK
  @JvmStatic fun getListBackground(): Color = UIManager.getColor("List.background") ?: Color.WHITE

  /** The index of the mnemonic character of [text] (the one after the first `&`) once the marker is removed; -1 for none. */
  @JvmStatic fun getDisplayMnemonicIndex(text: String): Int = text.indexOf('&').takeIf { it in 0 until text.length - 1 } ?: -1

  /** [text] without its mnemonic marker. */
  @JvmStatic fun removeMnemonic(text: String): String = getDisplayMnemonicIndex(text).let { if (it < 0) text else text.removeRange(it, it + 1) }

  /** Text sizes of labels. */
  enum class ComponentStyle(val scale: Float) { LARGE(1.2f), REGULAR(1f), SMALL(0.9f), MINI(0.8f) }

  /** Sizes the font of [component] for [style]. */
  @JvmStatic fun applyStyle(style: ComponentStyle, component: Component) {
    component.font = component.font.deriveFont(component.font.size2D * style.scale)
  }
}
