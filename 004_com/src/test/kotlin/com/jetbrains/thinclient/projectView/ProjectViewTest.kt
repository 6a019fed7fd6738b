/*
 * Tests the thin-client project view against a fixed node tree: copy, cut, paste and delete
 * through the copy-paste provider, and drops onto tree rows, each checked by the request it sends
 * to the backend. The model is filled before the pane is built, each data snapshot is taken on the
 * event thread after selecting one node, and the requests are gathered in one list.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType.Copy
import com.jetbrains.rd.ide.model.RdDndActionType.Move
import com.jetbrains.rd.ide.model.RdDndOrderType.Before
import com.jetbrains.rd.ide.model.RdDndOrderType.Into
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.ide.model.RdProjectViewNodeData
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.dnd.ThinClientDndAttachedObject
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.io.File
import java.nio.file.Files
import javax.swing.SwingUtilities

class ProjectViewTest {
  private val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("pv").toString())!!
  private val model = ThinClientProjectViewModel("pane", "Project", 0, null, DefaultActionGroup(), true).apply {
    // The root holds src (id 1) and a.txt (id 2), which takes drops only between nodes; src holds
    // Main.kt (id 3).
    children[ThinClientProjectViewModel.ROOT_ID] = listOf(RdProjectViewNodeData(1, "src", null, false), RdProjectViewNodeData(2, "a.txt", null, true, RdDndTargetType.OnlyBetween))
    children[1] = listOf(RdProjectViewNodeData(3, "Main.kt", null, true))
  }
  /**
   * The component is created and a node selected on the event thread before any test runs.
   */
  private val pane = ThinClientProjectViewPane(ThinClientProjectViewPaneBinding(project, model)).also { SwingUtilities.invokeAndWait { it.createComponent(); it.select(3, false) } }
  private val sent = mutableListOf<Any>()

  /**
   * Selects the node and snapshots the pane's UI data, so each provider call gets the selection of
   * that one node.
   */
  private fun data(id: Int) = DataSink().also { sink -> SwingUtilities.invokeAndWait { pane.select(id, false); pane.uiDataSnapshot(sink) } }

  @Test
  fun `copy or cut then paste into a node asks the backend to copy or move, delete to delete`() {
    model.requests.advise(LifetimeDefinition()) { sent += it }
    ThinClientCopyPasteProvider.performCopy(data(3))
    ThinClientCopyPasteProvider.performPaste(data(1))
    ThinClientCopyPasteProvider.performCut(data(2))
    ThinClientCopyPasteProvider.performPaste(data(1))
    ThinClientCopyPasteProvider.deleteElement(data(3))
    // Copy then paste gives Copy Into the node pasted onto, cut then paste gives Move Into, and
    // delete names the selected node.
    assertEquals(listOf(DndItemsInsideSelf(listOf(3), 1, Copy, Into), DndItemsInsideSelf(listOf(2), 1, Move, Into), ThinClientDeleteRequest(listOf(3))), sent)
    // After a cut has been pasted, nothing is left to paste.
    assertEquals(false, ThinClientCopyPasteProvider.isPastePossible(data(1)))
  }

  @Test
  fun `drops of nodes and of the client's files go to the backend, into a folder or before a node that takes no drops`() {
    DnDClientTarget.sentToBackend.advise(LifetimeDefinition()) { sent += it.second }
    val target = ThinClientDnDTarget(pane)
    // The point sits one pixel inside the row's bounds, so the drop lands on that row and not on
    // its edge.
    fun rowOf(id: Int): Point = (0 until pane.tree.rowCount).first { (pane.tree.getPathForRow(it).lastPathComponent as? ThinClientProjectViewNode)?.id == id }
      .let { pane.tree.getRowBounds(it).location.apply { translate(1, 1) } }
    // Offers only the file-list flavour, as a drag of files from the client's file system does.
    val files = object : Transferable {
      override fun getTransferDataFlavors() = arrayOf(DataFlavor.javaFileListFlavor)
      override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.javaFileListFlavor
      override fun getTransferData(flavor: DataFlavor) = listOf(File("/tmp/x.txt"))
    }
    SwingUtilities.invokeAndWait {
      pane.tree.setSize(300, 200)
      // Main.kt dropped on src with MOVE becomes Move Into src.
      target.drop(DnDEvent(ThinClientDndAttachedObject.ProjectViewItems(listOf(3)), DnDAction.MOVE, rowOf(1)))
      // a.txt takes no drops, so src dropped on its row becomes Copy Before it.
      target.drop(DnDEvent(ThinClientDndAttachedObject.ProjectViewItems(listOf(1)), DnDAction.COPY, rowOf(2)))
      target.drop(DnDEvent(DnDNativeTarget.EventInfo(files), DnDAction.COPY, rowOf(1)))
      // Plain text is neither project-view items nor files and sends nothing, hence three requests
      // in all.
      target.drop(DnDEvent(DnDNativeTarget.EventInfo(StringSelection("text")), DnDAction.COPY, rowOf(1)))
    }
    assertEquals(listOf(DndItemsInsideSelf(listOf(3), 1, Move, Into), DndItemsInsideSelf(listOf(1), 2, Copy, Before)), sent.take(2))
    assertEquals(listOf("/tmp/x.txt"), (sent[2] as DndFileFromClientFsToBackend).items.map { it.path })
    assertEquals(3, sent.size)
  }
}
