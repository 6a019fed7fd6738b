// Stand-in for the remote-development UI model of a control.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import java.awt.Dimension

abstract class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String?> = Property(null)
  var margin: BeMargin? = null
  var border: BeBorder? = null
  val validationResult: IProperty<ValidationResult> = Property(ValidationResult(ValidationStates.validationPassed))
  val visible: IProperty<ControlVisibility> = Property(ControlVisibility.Visible)
  val focusable: IProperty<Boolean> = Property(true)
  /** The id a test or a client finds the control by, and the data id of the component it stands for. */
  val controlId: IProperty<String> = Property("")
  val dataId: IOptProperty<Any> = OptProperty()
  var preferredSize: Dimension? = null
  var maxSize: Dimension? = null
  var minSize: Dimension? = null
  var minWidth: Int? = null
  var maxWidth: Int? = null
  /** How much room the control takes in its row. */
  var sizing: BeSizingType = BeSizingType.Fit
}
