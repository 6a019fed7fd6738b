// Stand-in for the host platform's asynchronous tree model; here the wrapped model answers on the calling thread.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import javax.swing.tree.TreeModel

class AsyncTreeModel(private val model: TreeModel, parentDisposable: Disposable) : TreeModel by model
