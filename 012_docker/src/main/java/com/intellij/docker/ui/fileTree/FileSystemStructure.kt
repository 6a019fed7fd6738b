/*
 * Adapts FileSystemNode to the tree structure API. The root is fixed, and children come straight
 * from each node, so every request lists the remote folder again.
 */
package com.intellij.docker.ui.fileTree

import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.ide.util.treeView.NodeDescriptor

/**
 * The files of a remote environment, from [root] down.
 */
class FileSystemStructure(private val root: FileSystemNode) : AbstractTreeStructure() {
  override fun getRootElement(): Any = root

  override fun getChildElements(element: Any): Array<Any> = (element as FileSystemNode).getChildren().toTypedArray()

  /**
   * Every element here is a FileSystemNode, which the cast relies on.
   */
  override fun createDescriptor(element: Any, parentDescriptor: NodeDescriptor<*>?): NodeDescriptor<*> =
    RemoteFileSystemNodeDescriptor(element as FileSystemNode, parentDescriptor)
}
