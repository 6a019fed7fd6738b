// Stand-in for the host's graph-library wrapper line type: a width and a dash style.
package com.intellij.openapi.graph.view

class LineType private constructor(val lineWidth: Float, val lineStyle: Byte) {
  companion object {
    const val LINE_STYLE: Byte = 0
    const val DASHED_STYLE: Byte = 1
    const val DOTTED_STYLE: Byte = 2
    const val DASHED_DOTTED_STYLE: Byte = 3
    @JvmField val LINE_1 = LineType(1f, LINE_STYLE)
    @JvmField val DASHED_1 = LineType(1f, DASHED_STYLE)
    @JvmField val DOTTED_1 = LineType(1f, DOTTED_STYLE)
    @JvmField val DASHED_DOTTED_1 = LineType(1f, DASHED_DOTTED_STYLE)
  }
}
