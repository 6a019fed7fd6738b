// Stand-in for the host platform's UI font; here the label font of the Swing look and feel.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

class JBFont private constructor(font: Font) : Font(font) {
  fun asBold(): JBFont = JBFont(deriveFont(BOLD))
  fun biggerOn(size: Float): JBFont = JBFont(deriveFont(size2D + size))

  companion object {
    @JvmStatic
    fun label(): JBFont = JBFont(UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13))

    @JvmStatic fun h0(): JBFont = label().biggerOn(12f)
    @JvmStatic fun regular(): JBFont = label()
    @JvmStatic fun h1(): JBFont = label().biggerOn(10f)
    @JvmStatic fun h3(): JBFont = label().biggerOn(3f)
  }
}
