package com.jetbrains.thinclient.projectView

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTree

/** A right click selects the node under the mouse first, so that the context menu acts on it. */
class ThinClientProjectViewMouseListener : MouseAdapter() {
  override fun mousePressed(e: MouseEvent) {
    if (!e.isPopupTrigger) return
    val tree = e.component as? JTree ?: return
    // A click outside every node leaves the selection as it is.
    val path = tree.getPathForLocation(e.x, e.y) ?: return
    // A node that is already selected keeps the rest of a multiple selection.
    if (!tree.isPathSelected(path)) tree.selectionPath = path
  }
}
