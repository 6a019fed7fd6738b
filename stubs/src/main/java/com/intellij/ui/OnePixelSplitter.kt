// Stand-in for the host platform's thin splitter: two components side by side (or one above the other when vertical).
package com.intellij.ui

import javax.swing.JComponent
import javax.swing.JSplitPane

open class OnePixelSplitter(vertical: Boolean = false, proportion: Float = 0.5f) :
  JSplitPane(if (vertical) VERTICAL_SPLIT else HORIZONTAL_SPLIT) {
  init {
    dividerSize = 1
    resizeWeight = proportion.toDouble()
  }

  var firstComponent: JComponent?
    get() = getLeftComponent() as JComponent?
    set(value) = setLeftComponent(value)

  var secondComponent: JComponent?
    get() = getRightComponent() as JComponent?
    set(value) = setRightComponent(value)
}
