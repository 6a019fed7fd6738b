package com.intellij.uml

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile

/**
 * The provider of a diagram of no known kind: its elements are titled and named by their text, none is built from
 * and none is found by its name; its diagrams are empty.
 */
class EmptyDiagramProvider : DiagramProvider<Any?>() {
  private val elementManager = object : DiagramElementManager<Any?> {
    // A null element gets an empty title.
    override fun getElementTitle(element: Any?): String = element?.toString() ?: ""
    // False for every element, so no diagram of this kind is built from an element.
    override fun canBeBuiltFrom(element: Any?): Boolean = false
  }

  private val vfsResolver = object : DiagramVfsResolver<Any?> {
    override fun getQualifiedName(element: Any?): String? = element?.toString()
    // Always null, so a diagram of this kind reopens with no element.
    override fun resolveElementByFQN(fqn: String, project: Project): Any? = null
  }

  override fun getID(): String = "EMPTY"

  override fun getVfsResolver(): DiagramVfsResolver<Any?> = vfsResolver

  /** A diagram with no nodes. */
  override fun createDataModel(project: Project, element: Any?, file: VirtualFile?, presentationModel: DiagramPresentationModel): DiagramDataModel<Any?> =
    object : DiagramDataModel<Any?>(project, this) {
      override fun getNodes(): Collection<DiagramNode<Any?>> = emptyList()
      override fun getEdges(): Collection<DiagramEdge<Any?>> = emptyList()
      // A node without a title gets an empty name.
      override fun getNodeName(node: DiagramNode<*>): String = node.presentableTitle ?: ""
      override fun addElement(element: Any?): DiagramNode<Any?>? = null
      override fun refreshDataModel() {}
      // Never changes: the nodes and edges are always empty and a refresh does nothing.
      override fun getModificationTracker(): ModificationTracker = ModificationTracker.NEVER_CHANGED
      override fun dispose() {}
    }

  override fun getElementManager(): DiagramElementManager<Any?> = elementManager
}
