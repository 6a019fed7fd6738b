// Stand-in for the host platform's tree model of a structure: Swing nodes holding the structure's descriptors,
// children asked of the structure when first shown, asked again after an invalidation.
package com.intellij.ui.tree

import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.Disposable
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode

class StructureTreeModel<S : AbstractTreeStructure>(val structure: S, parentDisposable: Disposable) :
  DefaultTreeModel(DefaultMutableTreeNode(structure.createDescriptor(structure.getRootElement(), null))), Disposable {
  private val loaded = HashSet<TreeNode>()

  init {
    com.intellij.openapi.util.Disposer.register(parentDisposable, this)
  }

  override fun dispose() {}

  /**
   * Children are asked on the calling thread here; the platform model loads them through its
   * invoker.
   */
  private fun load(node: DefaultMutableTreeNode) {
    if (!loaded.add(node)) return
    val descriptor = node.userObject as NodeDescriptor<*>
    node.removeAllChildren()
    structure.getChildElements(descriptor.element!!).forEach {
      node.add(DefaultMutableTreeNode(structure.createDescriptor(it, descriptor)))
    }
  }

  override fun getChildCount(parent: Any): Int = (parent as DefaultMutableTreeNode).also(::load).childCount
  override fun getChild(parent: Any, index: Int): Any = (parent as DefaultMutableTreeNode).also(::load).getChildAt(index)
  override fun isLeaf(node: Any): Boolean = getChildCount(node) == 0

  /** Asks the structure again for the children of [element]'s node; that node, or null if none shows [element]. */
  fun invalidate(element: Any, structure: Boolean): TreeNode? {
    val node = (root as DefaultMutableTreeNode).depthFirstEnumeration().asSequence()
      .filterIsInstance<DefaultMutableTreeNode>().firstOrNull { (it.userObject as NodeDescriptor<*>).element == element } ?: return null
    loaded.remove(node)
    load(node)
    nodeStructureChanged(node)
    return node
  }

  fun invalidateAsync() {
    loaded.clear()
    load(root as DefaultMutableTreeNode)
    nodeStructureChanged(root)
  }
}
