/*
 * Holds a diagram model whose nodes follow a supplied collection of changes and that has no edges.
 * refreshDataModel pulls the current changes from the supplier and drops nodes for changes that
 * are gone. It adds nodes for new ones, recomputes which registered change providers accept any of
 * them, and raises a counter that the modification tracker reports. The model is therefore only as
 * current as its last refresh.
 */
package com.intellij.uml.diff

import com.intellij.diagram.DiagramChangesProvider
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNodeBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vcs.changes.Change
import javax.swing.Icon

/** A diagram of changes: a node for each changed file, titled with its name and how it changed. */
class DiffUmlDataModel(project: Project, private val myChanges: () -> Collection<Change>) : DiagramDataModel<Any>(project, DiffUmlProvider) {
  /**
   * Keyed by change; insertion order keeps the nodes in the order their changes first appeared.
   */
  private val myNodes = LinkedHashMap<Change, DiagramNode<Any>>()
  private val myChangeProviders = HashSet<DiagramChangesProvider>()
  /**
   * Grows by one on each refresh, even when the changes are the same as before.
   */
  private var myCount = 0L

  private inner class ChangeNode(private val change: Change) : DiagramNodeBase<Any>(DiffUmlProvider) {
    override fun getIdentifyingElement(): Any = change
    override fun getTooltip(): String = change.toString()
    override fun getIcon(): Icon? = null
    override fun getPresentableTitle(): String = change.toString()
  }

  /** Whether [provider] shows some of this diagram's changes. */
  fun containsChangeProvider(provider: DiagramChangesProvider): Boolean = provider in myChangeProviders

  override fun getNodes(): Collection<DiagramNode<Any>> = myNodes.values
  override fun getEdges(): Collection<DiagramEdge<Any>> = emptyList()
  override fun getNodeName(node: DiagramNode<*>): String = node.identifyingElement.toString()
  /**
   * A null or non-Change element gives null; a change already present returns its existing node
   * instead of a second one.
   */
  override fun addElement(element: Any?): DiagramNode<Any>? = (element as? Change)?.let { myNodes.getOrPut(it) { ChangeNode(it) } }
  override fun getModificationTracker(): ModificationTracker = ModificationTracker { myCount }
  override fun dispose() {}

  override fun refreshDataModel() {
    val changes = myChanges()
    // Example: nodes for A, B and C with current changes B and D. Here A and C are removed; the
    // next line adds D, and B keeps its node.
    myNodes.keys.retainAll(changes.toSet())
    changes.forEach { addElement(it) }
    myChangeProviders.clear()
    // A provider is kept if it accepts at least one change; with no changes the set ends up empty.
    myChangeProviders.addAll(DiagramChangesProvider.EP.extensionList.filter { provider -> changes.any(provider::accept) })
    myCount++
  }
}
