// Stand-in for the host platform's theme-aware colour: the light-theme colour (the stand-in has one theme).
package com.intellij.ui

import java.awt.Color

class JBColor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField val gray = JBColor(Color.GRAY, Color.GRAY)

    /** The panels' background of the look and feel. */
    @JvmStatic fun background(): Color = javax.swing.UIManager.getColor("Panel.background") ?: Color.WHITE

    @JvmField val GREEN = JBColor(Color.GREEN, Color(98, 150, 85))
    @JvmField val RED = JBColor(Color.RED, Color(188, 63, 60))
    @JvmField val YELLOW = JBColor(Color.YELLOW, Color(187, 181, 41))
    @JvmField val MAGENTA = JBColor(Color.MAGENTA, Color(151, 118, 169))
  }
}
