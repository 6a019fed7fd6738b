// Stand-in for the host platform's scroll pane; the overlapping scroll bar is kept as a flag.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

open class JBScrollPane(view: Component? = null) : JScrollPane(view) {
  var isOverlappingScrollBar: Boolean = false
    private set

  fun setOverlappingScrollBar(overlapping: Boolean) { isOverlappingScrollBar = overlapping }
}
