// Stand-in for the host platform's theme-aware colour: the light-theme colour (the stand-in has one theme).
package com.intellij.ui

import java.awt.Color

class JBColor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField val GREEN = JBColor(Color.GREEN, Color(98, 150, 85))
    @JvmField val RED = JBColor(Color.RED, Color(188, 63, 60))
  }
}
