// Stand-in for the remote-development UI model of a control.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

abstract class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String?> = Property(null)
  var margin: BeMargin? = null
  val visible: IProperty<Boolean> = Property(true)
  var minWidth: Int? = null
  var maxWidth: Int? = null
  /** How much room the control takes in its row. */
  var sizing: BeSizingType = BeSizingType.Fit
}
