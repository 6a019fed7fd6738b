// Stand-in for the host platform's spacing between the cells and rows of a layout.
package com.intellij.ui.dsl.builder

open class SpacingConfiguration(val verticalGap: Int = 6, val horizontalGap: Int = 6) {
  /** The gap between the components of a column. */
  open val verticalComponentGap: Int get() = verticalGap
}
