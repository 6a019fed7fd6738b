// Stand-in for the remote-development UI model of an editable combo box: its editor, items and selected index.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class BeEditorComboBox(val editor: BeControl) : BeControl() {
  val values = ViewableList<BeControl>()
  val selectedIndex: IProperty<Int> = Property(-1)
  val validationStyle: IProperty<ValidationStyle> = Property(ValidationStyle.Tooltip)
}
