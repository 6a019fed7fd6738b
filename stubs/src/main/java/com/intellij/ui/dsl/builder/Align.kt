// Stand-in for the host platform's alignment of a cell in a layout row.
package com.intellij.ui.dsl.builder

sealed interface Align {
  companion object {
    val FILL: Align = AlignX.FILL
    val CENTER: Align = AlignX.CENTER
  }
}
