// Stand-in for the host platform's gaps around a cell of a layout, in unscaled pixels.
package com.intellij.ui.dsl.gridLayout

data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  /** The same gap on all four sides. */
  constructor(all: Int) : this(all, all, all, all)

  companion object {
    @JvmField val EMPTY: UnscaledGaps = UnscaledGaps()
  }
}
