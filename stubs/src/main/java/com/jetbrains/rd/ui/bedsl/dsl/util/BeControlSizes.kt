// Stand-in for the remote-development UI builder's sizes of controls.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeDefault

object BeControlSizes {
  /** The control's own size. */
  val defaultSize: BeControlSize = BeControlSizeDefault
}
