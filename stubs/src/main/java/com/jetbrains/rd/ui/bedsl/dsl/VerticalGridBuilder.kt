// Stand-in for the remote-development UI builder of a column of rows, each one control.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid

class VerticalGridBuilder {
  val grid = BeGrid(horizontal = false)

  fun row(init: () -> BeControl) {
    grid.items.add(init())
  }
}
