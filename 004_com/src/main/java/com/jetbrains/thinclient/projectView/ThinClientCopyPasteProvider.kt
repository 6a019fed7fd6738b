package com.jetbrains.thinclient.projectView

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

/**
 * Copy, cut, paste and delete of backend project view nodes: copy and cut remember the selected nodes (cut ones are
 * marked), paste into a node sends the backend a copy or a move of them, delete sends it their removal.
 */
object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {
  /** The ids of the nodes cut and not yet pasted. */
  val cutMarker: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
  /**
   * Node ids of the last copy or cut; empty until one is made.
   */
  private var copied: List<Int> = emptyList()

  private fun selected(dataContext: DataContext): List<ThinClientProjectViewNode> =
    (dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS.name) as? Array<*>).orEmpty().filterIsInstance<ThinClientProjectViewNode>()

  override fun performCopy(dataContext: DataContext) {
    copied = selected(dataContext).mapNotNull { it.id }
    // A copy cancels any pending cut, so the next paste copies instead of moving.
    cutMarker.clear()
  }

  override fun performCut(dataContext: DataContext) {
    // The copy runs first and clears old marks; the newly copied ids are then marked as cut.
    performCopy(dataContext)
    cutMarker += copied
  }

  override fun isPastePossible(dataContext: DataContext): Boolean = copied.isNotEmpty() && selected(dataContext).size == 1

  override fun performPaste(dataContext: DataContext) {
    // A paste goes into exactly one selected node; with none or several selected, nothing happens.
    val target = selected(dataContext).singleOrNull() ?: return
    val targetId = target.id ?: return
    // The paste is a move if anything is still marked as cut.
    val action = if (cutMarker.isEmpty()) RdDndActionType.Copy else RdDndActionType.Move
    target.model.requests.fire(DndItemsInsideSelf(copied, targetId, action, RdDndOrderType.Into))
    // A move can be pasted only once, while a copy stays available for further pastes.
    if (action == RdDndActionType.Move) { cutMarker.clear(); copied = emptyList() }
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun deleteElement(dataContext: DataContext) {
    val nodes = selected(dataContext)
    // Sent through the first node's pane; nodes without an id are left out.
    nodes.firstOrNull()?.model?.requests?.fire(ThinClientDeleteRequest(nodes.mapNotNull { it.id }))
  }
}

/** The backend is to delete the nodes [ids]. */
data class ThinClientDeleteRequest(val ids: List<Int>)
