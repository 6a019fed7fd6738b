// Stand-in for the host platform's panel a layout builder makes; apply() writes its bound values back.
package com.intellij.openapi.ui

import java.awt.Dimension
import java.awt.LayoutManager
import javax.swing.JPanel

class DialogPanel(layout: LayoutManager) : JPanel(layout) {
  val applyCallbacks = ArrayList<() -> Unit>()

  fun withMinimumWidth(width: Int): DialogPanel = also { minimumSize = Dimension(width, minimumSize.height) }
  fun withPreferredWidth(width: Int): DialogPanel = also { preferredSize = Dimension(width, preferredSize.height) }

  fun apply() = applyCallbacks.forEach { it() }
}
