// Stand-in for the backend's record of the project-view nodes each client had selected when it invoked an action.
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession

class BackendProjectViewSelection(private val nodes: Map<ClientProjectSession, List<AbstractTreeNode<*>>>) {
  fun getNodes(session: ClientProjectSession): List<AbstractTreeNode<*>> = nodes[session].orEmpty()
}
