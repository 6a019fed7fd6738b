// Stand-in for the host platform's look-and-feel manager: the current theme, dark when its panels are.
package com.intellij.ide.ui

import javax.swing.UIManager

class LafManager private constructor() {
  val currentUIThemeLookAndFeel: UIThemeLookAndFeelInfo
    get() = UIThemeLookAndFeelInfo(UIManager.getColor("Panel.background")?.let { (it.red + it.green + it.blue) / 3 < 128 } ?: false)

  class UIThemeLookAndFeelInfo(val isDark: Boolean)

  companion object {
    private val instance = LafManager()

    @JvmStatic
    fun getInstance(): LafManager = instance
  }
}
