/*
 * Wraps the backend data of one project view node. Nodes are equal when they share a model
 * instance and an id, so rebuilt wrappers match the old ones in a tree.
 */
package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdProjectViewNodeData
import com.jetbrains.thinclient.projectView.ThinClientProjectViewModel

/** A node of a backend project view; its file when the backend's path is one this machine sees. */
class ThinClientProjectViewNode(project: Project, val model: ThinClientProjectViewModel, data: RdProjectViewNodeData) :
  AbstractTreeNode<RdProjectViewNodeData>(project, data) {
  val id: Int? get() = value.id
  val descriptor: RdProjectViewNodeData? get() = value
  /**
   * Looked up in the local file system on each access; it is null when the backend gave no path or
   * no file exists there.
   */
  val virtualFile: VirtualFile? get() = value.path?.let { LocalFileSystem.getInstance().findFileByPath(it) }

  /**
   * Makes new wrappers on each call, with no cache.
   */
  override fun getChildren(): Collection<AbstractTreeNode<*>> = model.children[value.id].orEmpty().map { ThinClientProjectViewNode(project, model, it) }

  override fun equals(other: Any?) = other is ThinClientProjectViewNode && other.model === model && other.value.id == value.id
  override fun hashCode() = value.id

  override fun toString() = value.name
}
