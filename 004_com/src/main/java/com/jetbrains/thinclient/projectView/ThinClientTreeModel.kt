/*
 * Serves a backend project view to a Swing tree: an invisible root whose children are the model's
 * ROOT_ID entries, and below it nodes whose children the model lists under their id. Node objects
 * are made on the first request for a parent's children and cached by that id, so repeated calls
 * return the same objects. invalidate and refresh drop cache entries and notify the listeners so
 * the tree reads the model again.
 */
package com.jetbrains.thinclient.projectView

import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import javax.swing.SwingUtilities
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/** The tree of a backend project view: the nodes its model holds, below an invisible root. */
class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : TreeModel {
  private val root = object { override fun toString() = binding.model.name }
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<TreeModelListener>()
  private val cache = HashMap<Int, List<ThinClientProjectViewNode>>()

  private fun childrenOf(node: Any): List<ThinClientProjectViewNode> {
    // A node without an id has no children.
    val id = if (node === root) ThinClientProjectViewModel.ROOT_ID else (node as ThinClientProjectViewNode).id ?: return emptyList()
    return synchronized(cache) {
      cache.getOrPut(id) { binding.model.children[id].orEmpty().map { ThinClientProjectViewNode(binding.project, binding.model, it) } }
    }
  }

  override fun getRoot(): Any = root
  override fun getChild(parent: Any, index: Int): Any = childrenOf(parent)[index]
  override fun getChildCount(parent: Any): Int = childrenOf(parent).size
  /**
   * The root is never a leaf; other nodes use the backend's leaf flag.
   */
  override fun isLeaf(node: Any): Boolean = node !== root && (node as ThinClientProjectViewNode).value.isLeaf
  /**
   * indexOf uses node equality, so a new wrapper with the same model and id is found.
   */
  override fun getIndexOfChild(parent: Any, child: Any): Int = childrenOf(parent).indexOf(child)
  override fun valueForPathChanged(path: TreePath, newValue: Any) {}
  override fun addTreeModelListener(l: TreeModelListener) { listeners += l }
  override fun removeTreeModelListener(l: TreeModelListener) { listeners -= l }

  /** Forgets the nodes read so far: the whole tree is read again from the model. */
  fun invalidate() {
    synchronized(cache) { cache.clear() }
    listeners.forEach { it.treeStructureChanged(TreeModelEvent(this, TreePath(root))) }
  }

  /** Reads the nodes at [paths] again: their children too when [structure]. */
  fun refresh(paths: List<TreePath>, structure: Boolean) {
    for (path in paths) {
      val node = path.lastPathComponent
      // Only a structure refresh drops the node's cached children; a plain refresh just reports
      // the nodes as changed.
      if (structure) synchronized(cache) { cache.remove(if (node === root) ThinClientProjectViewModel.ROOT_ID else (node as ThinClientProjectViewNode).id) }
      val event = TreeModelEvent(this, path)
      listeners.forEach { if (structure) it.treeStructureChanged(event) else it.treeNodesChanged(event) }
    }
  }

  /**
   * Runs the action at once on the Swing event thread, else queues it there.
   */
  fun runOrInvokeLater(action: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeLater(action)
  }
}
