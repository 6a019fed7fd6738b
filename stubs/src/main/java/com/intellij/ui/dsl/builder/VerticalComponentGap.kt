// Stand-in for the host platform's choice of gaps above and below a component.
package com.intellij.ui.dsl.builder

data class VerticalComponentGap(val top: Boolean = true, val bottom: Boolean = true) {
  companion object {
    @JvmField val NONE: VerticalComponentGap = VerticalComponentGap(false, false)
    @JvmField val BOTH: VerticalComponentGap = VerticalComponentGap(true, true)
  }
}
