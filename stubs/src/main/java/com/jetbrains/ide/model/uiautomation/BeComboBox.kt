// Stand-in for the remote-development UI model of a combo box: its items and the one selected.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ViewableList

class BeComboBox(val id: String, val selected: IProperty<BeControl>) : BeControl() {
  val items = ViewableList<BeControl>()
}
