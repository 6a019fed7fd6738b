package com.intellij.docker.ui.fileTree

import com.intellij.ide.util.treeView.NodeDescriptor

/**
 * What the tree shows of a remote file: the node itself.
 */
class RemoteFileSystemNodeDescriptor(override val element: FileSystemNode, parentDescriptor: NodeDescriptor<*>?) :
  NodeDescriptor<FileSystemNode>(element.project, parentDescriptor)
