// Stand-in for the host platform's listener of the list item under the mouse.
package com.intellij.ui.hover

import javax.swing.JList

abstract class ListHoverListener {
  /** The mouse is over item [index] of [list]; -1 when it left the items. */
  abstract fun onHover(list: JList<*>, index: Int)
}
