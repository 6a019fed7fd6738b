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
    get() = leftComponent as JComponent?
    set(value) { leftComponent = value }

  var secondComponent: JComponent?
    get() = rightComponent as JComponent?
    set(value) { rightComponent = value }
}
