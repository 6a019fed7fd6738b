// Stand-in for the host platform's standard editor colours.
package com.intellij.openapi.editor.colors

import java.awt.Color

object EditorColors {
  @JvmField val CARET_ROW_COLOR: ColorKey = ColorKey.createColorKey("CARET_ROW_COLOR", Color(0xFFFAE3))
}
