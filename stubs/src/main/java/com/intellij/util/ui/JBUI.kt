// Stand-in for the host platform's UI scaling: sizes times the scale the system property `ide.ui.scale` gives (1 unset).
package com.intellij.util.ui

import kotlin.math.roundToInt

object JBUI {
  @JvmStatic
  fun scale(i: Int): Int = (i * (System.getProperty("ide.ui.scale")?.toFloatOrNull() ?: 1f)).roundToInt()

  object Borders {
    @JvmStatic
    fun empty(): javax.swing.border.Border = javax.swing.BorderFactory.createEmptyBorder()
  }
}
