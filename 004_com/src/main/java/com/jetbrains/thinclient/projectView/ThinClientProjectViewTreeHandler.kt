/*
 * On a double click, the node under the mouse in the constructor's tree is expanded if closed and
 * collapsed if open.
 */
package com.jetbrains.thinclient.projectView

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTree

/** Double-clicking a node with children expands or collapses it. */
class ThinClientProjectViewTreeHandler(private val tree: JTree) : MouseAdapter() {
  /**
   * The handler always reads the constructor's tree, whichever component it is installed on.
   */
  fun installOn(component: JTree) = component.addMouseListener(this)

  override fun mouseClicked(e: MouseEvent) {
    // Only the second click of a run counts; a third click does nothing.
    if (e.clickCount != 2) return
    val path = tree.getPathForLocation(e.x, e.y) ?: return
    if (tree.isExpanded(path)) tree.collapsePath(path) else tree.expandPath(path)
  }
}
