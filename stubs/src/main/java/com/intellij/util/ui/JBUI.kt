// Stand-in for the host platform's UI scaling: sizes times the scale the system property `ide.ui.scale` gives (1 unset).
package com.intellij.util.ui

import kotlin.math.roundToInt

object JBUI {
  @JvmStatic
  fun scale(i: Int): Int = (i * (System.getProperty("ide.ui.scale")?.toFloatOrNull() ?: 1f)).roundToInt()

  object Borders {
    /** An empty border of the scaled insets. */
    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): JBEmptyBorder = JBEmptyBorder(scale(top), scale(left), scale(bottom), scale(right))

    @JvmStatic
    fun empty(vertical: Int, horizontal: Int): JBEmptyBorder = empty(vertical, horizontal, vertical, horizontal)
  }
}
