// Stand-in for the host platform's UI scaling: sizes scaled by the user scale (system property ide.ui.scale).
package com.intellij.util.ui

object JBUI {
  private val scale = System.getProperty("ide.ui.scale", "1").toFloat()

  @JvmStatic fun scale(i: Int): Int = Math.round(i * scale)
}
