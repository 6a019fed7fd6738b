// Stand-in for the remote-development UI builder's helpers: sizes taken back from the UI scale to the unscaled ones.
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.util.ui.JBUI
import kotlin.math.roundToInt

class BeUtil {
  companion object {
    fun Int.descale(): Int = (this * 1000f / JBUI.scale(1000)).roundToInt()
  }
}
