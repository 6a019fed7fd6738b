/*
 * Turns drag-and-drop events over the thin client's project view into actions run on the backend.
 * getSource accepts either an already-wrapped ThinClientDndAttachedObject or a native drop that
 * offers a file list, and getTarget takes the tree node under the path's last component. execute
 * then builds the matching backend action from the source, the target node's id, the order type
 * and the action type. It passes that action to scheduleRunDndActionOnBackend together with the
 * pane.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDNativeTarget
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException

import javax.swing.tree.TreePath

class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) :
  DnDClientTarget<ThinClientDndAttachedObject, ThinClientProjectViewNode>(pane) {

  override fun getSource(obj: Any): ThinClientDndAttachedObject? {
    return extractSupportedSourceOrNull(obj)
  }

  override fun getTarget(path: TreePath): ThinClientProjectViewNode? {
    return path.lastPathComponent as? ThinClientProjectViewNode
  }

  override fun getTargetOrderType(target: ThinClientProjectViewNode): RdDndTargetType {
    // Nodes without a descriptor fall back to the Default target type.
    return target.descriptor?.dndTargetType ?: RdDndTargetType.Default
  }

  override fun execute(
    source: ThinClientDndAttachedObject,
    target: ThinClientProjectViewNode,
    orderType: RdDndOrderType,
    actionType: RdDndActionType,
  ) {
    // A target node without an id cannot be named in a backend action, so the drop is ignored.
    val targetId = target.id ?: return
    when (source) {
      is ThinClientDndAttachedObject.ProjectViewItems -> {
        val action = DndItemsInsideSelf(source.ids, targetId, actionType, orderType)
        scheduleRunDndActionOnBackend(action, pane)
      }
      is ThinClientDndAttachedObject.LocalFiles -> {
          // getTransferData may throw UnsupportedFlavorException or IOException; either case
          // yields null, and no action is sent.
          val files = if (source.filesTransferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
             try {
                @Suppress("UNCHECKED_CAST")
                source.filesTransferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<File>
              } catch(e: UnsupportedFlavorException) {
                null
              } catch(e: IOException) {
                null
              }
          } else {
            null
          }

        // Each local absolute path becomes a remote file address; a null file list returns early,
        // and an empty one sends nothing.
        val items = files?.map { toRemoteFileAddress(it.absolutePath) } ?: return
        if (items.isNotEmpty()) {
          val action = DndFileFromClientFsToBackend(items, targetId, actionType, orderType)
          scheduleRunDndActionOnBackend(action, pane)
        }
      }
    }
  }

  private fun extractSupportedSourceOrNull(obj: Any): ThinClientDndAttachedObject? {
    return when {
      obj is ThinClientDndAttachedObject -> obj
      obj is DnDNativeTarget.EventInfo && isFileFromLocalFileSystem(obj) -> ThinClientDndAttachedObject.LocalFiles(obj.transferable)
      else -> null
    }
  }

  /**
   * Only checks that a file-list flavor is offered; the files themselves are read later in
   * execute.
   */
  private fun isFileFromLocalFileSystem(ev: DnDNativeTarget.EventInfo): Boolean {
    return ev.transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
  }
}
