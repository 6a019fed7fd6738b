// Stand-in for the host platform's tree helpers.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.TreeVisitor
import javax.swing.JTree
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

object TreeUtil {
  /** Home and End select the first and the last row. */
  @JvmStatic
  fun installActions(tree: JTree) {
    tree.getInputMap(JTree.WHEN_FOCUSED).put(javax.swing.KeyStroke.getKeyStroke("HOME"), "selectFirst")
    tree.getInputMap(JTree.WHEN_FOCUSED).put(javax.swing.KeyStroke.getKeyStroke("END"), "selectLast")
  }

  /** Finds the path [visitor] stops at and expands the tree down to it. */
  @JvmStatic
  fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val model = tree.model
    fun walk(path: TreePath): TreePath? {
      when (visitor.visit(path)) {
        TreeVisitor.Action.INTERRUPT -> return path
        TreeVisitor.Action.SKIP_CHILDREN -> return null
        else -> {}
      }
      val node = path.lastPathComponent
      for (i in 0 until model.getChildCount(node)) walk(path.pathByAddingChild(model.getChild(node, i)))?.let { return it }
      return null
    }
    val found = model.root?.let { walk(TreePath(it)) } ?: return Promises.cancelledPromise()
    found.parentPath?.let { tree.expandPath(it) }
    return Promises.resolvedPromise(found)
  }

  @JvmStatic
  fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
