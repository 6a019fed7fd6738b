// Stand-in for the host's colour keys of diagram elements.
package com.intellij.diagram

import com.intellij.openapi.editor.colors.ColorKey
import java.awt.Color

object DiagramColors {
  @JvmField val DEFAULT_EDGE = ColorKey.createColorKey("DIAGRAM_DEFAULT_EDGE", Color(0x555555))
  @JvmField val GENERALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_GENERALIZATION_EDGE", Color(0x2675BF))
  @JvmField val REALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_REALIZATION_EDGE", Color(0x3F9E3F))
}
