// Stand-in for the remote-development UI model of a grid of controls in a row or a column.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.ViewableList

class BeGrid(val horizontal: Boolean) : BeControl() {
  val items = ViewableList<BeControl>()
}
