/*
 * Stops the tree walk at the node with the given id that belongs to this exact model instance; it
 * goes on past the root and every other node.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import javax.swing.tree.TreePath

/** Stops at the node [id] of the pane [model]. */
class ThinClientTreeVisitor(private val model: ThinClientProjectViewModel, private val id: Int) : TreeVisitor {
  override fun visit(path: TreePath): TreeVisitor.Action {
    val node = path.lastPathComponent as? ThinClientProjectViewNode ?: return TreeVisitor.Action.CONTINUE
    return if (node.model === model && node.id == id) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
  }
}
