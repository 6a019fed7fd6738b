// Stand-in for the host platform's hint helpers: the colour keys of hints.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.colors.ColorKey
import java.awt.Color

object HintUtil {
  @JvmField val ERROR_COLOR_KEY = ColorKey.createColorKey("ERROR_HINT", Color(0xCC3333))
}
