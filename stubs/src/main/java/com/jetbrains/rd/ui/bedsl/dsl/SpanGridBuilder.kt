// Stand-in for the remote-development UI builder of a column of rows that each hold several controls.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeSizingType

class SpanGridBuilder(val debugName: String) {
  val grid = BeGrid(horizontal = false)

  /** Starts a row sized [rowSizing] with the control [init] makes, sized [sizing]. */
  fun newRowChild(rowSizing: BeSizingType, sizing: BeSizingType, init: () -> BeControl) {
    grid.items.add(BeGrid(horizontal = true).apply { this.sizing = rowSizing; items.add(init().also { it.sizing = sizing }) })
  }

  /** Adds the control [init] makes to the last row. */
  fun existingRowChild(sizing: BeSizingType, init: () -> BeControl) {
    (grid.items.last() as BeGrid).items.add(init().also { it.sizing = sizing })
  }
}
