// Stand-in for the host platform's UI scale: sizes times the scale of the system property `ide.ui.scale` (1 unset).
package com.intellij.ui.scale

import com.intellij.util.ui.JBUI

object JBUIScale {
  @JvmStatic
  fun scale(i: Int): Int = JBUI.scale(i)
}
