// Stand-in for the remote-development UI builder's helpers: sizes taken back from the UI scale to the unscaled ones.
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BePreferredPosition
import kotlin.math.roundToInt

class BeUtil {
  companion object {
    fun Int.descale(): Int = (this * 1000f / JBUI.scale(1000)).roundToInt()

    /** The side a balloon is preferred at, as the client knows it. */
    fun toBePosition(position: Balloon.Position?): BePreferredPosition? = when (position) {
      Balloon.Position.below -> BePreferredPosition.Below
      Balloon.Position.above -> BePreferredPosition.Above
      Balloon.Position.atLeft -> BePreferredPosition.Left
      Balloon.Position.atRight -> BePreferredPosition.Right
      null -> null
    }
  }
}
