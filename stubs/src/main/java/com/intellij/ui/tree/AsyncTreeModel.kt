// Stand-in for the host platform's asynchronous tree model; here the wrapped model answers on the calling thread.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class AsyncTreeModel(private val model: TreeModel, parentDisposable: Disposable) : TreeModel by model {
  constructor(model: TreeModel, showLoadingNode: Boolean, parentDisposable: Disposable) : this(model, parentDisposable)

  /** Walks the tree depth first as [visitor] says; the path it stops at, or null. */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> {
    fun walk(path: TreePath): TreePath? {
      when (visitor.visit(path)) {
        TreeVisitor.Action.INTERRUPT -> return path
        TreeVisitor.Action.SKIP_CHILDREN -> return null
        // Here SKIP_SIBLINGS walks on like CONTINUE; the platform skips the path's later siblings.
        TreeVisitor.Action.SKIP_SIBLINGS, TreeVisitor.Action.CONTINUE -> {}
      }
      val node = path.lastPathComponent
      for (i in 0 until model.getChildCount(node)) walk(path.pathByAddingChild(model.getChild(node, i)))?.let { return it }
      return null
    }
    return Promises.resolvedPromise(model.root?.let { walk(TreePath(it)) })
  }
}
