// Stand-in for the host platform's UI scaling: sizes times the scale the system property `ide.ui.scale` gives (1 unset).
package com.intellij.util.ui

import kotlin.math.roundToInt

object JBUI {
  @JvmStatic
  fun scale(i: Int): Int = (i * (System.getProperty("ide.ui.scale")?.toFloatOrNull() ?: 1f)).roundToInt()

  @JvmStatic
  fun size(width: Int, height: Int): java.awt.Dimension = java.awt.Dimension(scale(width), scale(height))

  @JvmStatic fun insets(top: Int, left: Int, bottom: Int, right: Int): java.awt.Insets = java.awt.Insets(scale(top), scale(left), scale(bottom), scale(right))
  @JvmStatic fun insetsTop(top: Int): java.awt.Insets = insets(top, 0, 0, 0)
  @JvmStatic fun insetsBottom(bottom: Int): java.awt.Insets = insets(0, 0, bottom, 0)
  @JvmStatic fun emptyInsets(): java.awt.Insets = java.awt.Insets(0, 0, 0, 0)
  object CurrentTheme {
    object StatusBar {
      /** The names of the borders of status-bar widgets. */
      object Widget {
        @JvmStatic fun borderName(): String = "StatusBar.Widget.border"
        @JvmStatic fun iconBorderName(): String = "StatusBar.Widget.iconBorder"
      }
    }
  }

  object Panels {
    /** A panel with [content] in its centre. */
    @JvmStatic fun simplePanel(content: java.awt.Component): javax.swing.JPanel = javax.swing.JPanel(java.awt.BorderLayout()).apply { add(content) }
  }

  object Borders {
    @JvmStatic
    fun empty(offsets: Int): JBEmptyBorder = empty(offsets, offsets, offsets, offsets)

    @JvmStatic
    fun emptyLeft(offset: Int): JBEmptyBorder = empty(0, offset, 0, 0)

    /** A one-pixel line of [color] all around. */
    @JvmStatic
    fun customLine(color: java.awt.Color): javax.swing.border.Border = javax.swing.BorderFactory.createLineBorder(color)

    /** An empty border of the scaled insets. */
    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): JBEmptyBorder = JBEmptyBorder(scale(top), scale(left), scale(bottom), scale(right))

    @JvmStatic
    fun empty(vertical: Int, horizontal: Int): JBEmptyBorder = empty(vertical, horizontal, vertical, horizontal)
    @JvmStatic
    fun empty(): javax.swing.border.Border = javax.swing.BorderFactory.createEmptyBorder()
  }
}
