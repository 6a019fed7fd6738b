// Stand-in for the remote-development UI model of a control that shows text.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

abstract class BeAbstractText : BeControl() {
  /** The index of the mnemonic character in the text; -1 for none. */
  val shortcutIndex: IProperty<Int> = Property(-1)
  var fontStyle: BeFontStyle? = null
}
