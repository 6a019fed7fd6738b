/*
 * Lets a drag start from the pane only while some selected node has an id, and gives the drag the
 * ids of the selected nodes.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDSource
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.Point

/** A drag from the pane carries the ids of its selected nodes. */
class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDSource {
  /**
   * Read again on each call, so startDragging uses the selection at drag time; nodes without an id
   * are skipped.
   */
  private fun selectedIds() = pane.getSelectedNodes(ThinClientProjectViewNode::class.java).mapNotNull { it.id }

  override fun canStartDragging(action: DnDAction, dragOrigin: Point): Boolean = selectedIds().isNotEmpty()

  override fun startDragging(action: DnDAction, dragOrigin: Point): Any = ThinClientDndAttachedObject.ProjectViewItems(selectedIds())
}
