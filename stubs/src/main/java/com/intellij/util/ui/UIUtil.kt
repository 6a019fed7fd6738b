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
  /**
   * In both of these [focused] is ignored; the platform gives a selected row other colours when
   * the list lacks focus.
   */
  @JvmStatic fun getListForeground(selected: Boolean, focused: Boolean): Color =
    if (selected) UIManager.getColor("List.selectionForeground") ?: Color.WHITE else getListForeground()
  @JvmStatic fun getListBackground(selected: Boolean, focused: Boolean): Color =
    if (selected) UIManager.getColor("List.selectionBackground") ?: Color(0x2675BF) else getListBackground()

  /** The index of the mnemonic character of [text] (the one after the first `&`) once the marker is removed; -1 for none. */
  @JvmStatic fun getDisplayMnemonicIndex(text: String): Int = text.indexOf('&').takeIf { it in 0 until text.length - 1 } ?: -1

  /** [text] without its mnemonic marker. */
  @JvmStatic fun removeMnemonic(text: String): String = getDisplayMnemonicIndex(text).let { if (it < 0) text else text.removeRange(it, it + 1) }

  /** Makes [parent] the component [window] stands for (its "foster parent"); null ends it. */
  @JvmStatic fun setFosterParent(window: java.awt.Window, parent: Component?) {
    (window as? javax.swing.RootPaneContainer)?.rootPane?.putClientProperty("UIUtil.fosterParent", parent)
  }

  /** Marks [component] as shown elsewhere (on a client), or no longer. */
  @JvmStatic fun markAsShowing(component: javax.swing.JComponent, value: Boolean) = component.putClientProperty("UIUtil.showing", if (value) true else null)

  /** Marks [component] as focused on a client, or no longer. */
  @JvmStatic fun markAsFocused(component: javax.swing.JComponent, value: Boolean) = component.putClientProperty("UIUtil.focused", if (value) true else null)

  /** Makes [parent] the component [component], shown elsewhere, stands under; null ends it. */
  @JvmStatic fun setFosterParent(component: javax.swing.JComponent, parent: Component?) = component.putClientProperty("UIUtil.fosterParent", parent)

  /** Text sizes of labels. */
  enum class ComponentStyle(val scale: Float) { LARGE(1.2f), REGULAR(1f), SMALL(0.9f), MINI(0.8f) }

  /** Sizes the font of [component] for [style]. */
  @JvmStatic fun applyStyle(style: ComponentStyle, component: Component) {
    component.font = component.font.deriveFont(component.font.size2D * style.scale)
  }

  /** [color] with the given [alpha] (0..255). */
  @JvmStatic fun toAlpha(color: Color, alpha: Int): Color = Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  /** Walks [root] and the components it contains. */
  @JvmStatic fun uiTraverser(root: Component?): com.intellij.util.containers.JBTreeTraverser<Component> =
    com.intellij.util.containers.JBTreeTraverser(root) { (it as? java.awt.Container)?.components?.toList().orEmpty() }

  @JvmStatic fun setCursor(component: Component, cursor: java.awt.Cursor?) {
    if (component.cursor != cursor) component.cursor = cursor
  }

  /** Runs [runnable] now on the UI thread, else later on it. */
  @JvmStatic fun invokeAndWaitIfNeeded(runnable: Runnable) = EdtInvocationManager.invokeAndWaitIfNeeded(runnable)

  @JvmStatic fun invokeLaterIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }

  /** Whether the look and feel is a dark one (its panel background is dark). */
  @JvmStatic fun isUnderDarcula(): Boolean = (UIManager.getColor("Panel.background") ?: Color.WHITE).let { it.red + it.green + it.blue < 384 }

  /** Lays out [component] and all it contains. */
  @JvmStatic fun layoutRecursively(component: Component) {
    component.doLayout()
    (component as? java.awt.Container)?.components?.forEach { layoutRecursively(it) }
  }
}
