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
  @JvmStatic fun invokeLaterIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }

  /** Lays out [component] and all it contains. */
  @JvmStatic fun layoutRecursively(component: Component) {
    component.doLayout()
    (component as? java.awt.Container)?.components?.forEach { layoutRecursively(it) }
  }
}
