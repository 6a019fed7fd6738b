// Stand-in for the host's diagram colours: those of hot spots and selections, from the builder's colour scheme.
package com.intellij.diagram

import java.awt.Color

open class DiagramColorManager {
  private fun dark(builder: DiagramBuilder) = builder.colorScheme.defaultBackground.let { it.red + it.green + it.blue < 384 }

  open fun getHotSpotColor(builder: DiagramBuilder): Color = if (dark(builder)) Color(0xBBBBBB) else Color.DARK_GRAY
  open fun getEdgeSelectionColor(builder: DiagramBuilder): Color = if (dark(builder)) Color(0x4A88C7) else Color(0x2675BF)
  open fun getBendSelectionColor(builder: DiagramBuilder): Color = getEdgeSelectionColor(builder).darker()
}
