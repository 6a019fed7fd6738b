// Stand-in for the protocol client's drop target of a remote tree: it finds what is dropped and where, and hands the
// resulting action to the backend over [sentToBackend], the wire the host's connection sends it on.
package com.jetbrains.rdclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.util.reactive.Signal
import javax.swing.tree.TreePath

abstract class DnDClientTarget<S : Any, T : Any>(private val pane: AbstractProjectViewPane) : DnDNativeTarget {
  abstract fun getSource(obj: Any): S?
  abstract fun getTarget(path: TreePath): T?
  abstract fun getTargetOrderType(target: T): RdDndTargetType
  abstract fun execute(source: S, target: T, orderType: RdDndOrderType, actionType: RdDndActionType)

  override fun drop(event: DnDEvent) {
    val source = getSource(event.attachedObject) ?: return
    val path = pane.tree.getClosestPathForLocation(event.point.x, event.point.y) ?: return
    val target = getTarget(path) ?: return
    val order = if (getTargetOrderType(target) == RdDndTargetType.Default) RdDndOrderType.Into else RdDndOrderType.Before
    execute(source, target, order, if (event.action == DnDAction.COPY) RdDndActionType.Copy else RdDndActionType.Move)
  }

  protected fun scheduleRunDndActionOnBackend(action: Any, pane: AbstractProjectViewPane) = sentToBackend.fire(pane.project to action)

  companion object {
    val sentToBackend = Signal<Pair<com.intellij.openapi.project.Project, Any>>()
  }
}
