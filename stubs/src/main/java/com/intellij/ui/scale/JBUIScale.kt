// Stand-in for the host platform's UI scale (see JBUI.scale).
package com.intellij.ui.scale

import com.intellij.util.ui.JBUI

object JBUIScale {
  @JvmStatic fun scale(i: Int): Int = JBUI.scale(i)
}
