/*
 * Builds the remote file tree lazily. Each folder node lists its entries when asked for its
 * children and wraps each entry in a child node linked back to it, which getParent relies on.
 */
package com.intellij.docker.ui.fileTree

import com.intellij.docker.vfs.FileTreePath
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking

/**
 * A file or folder of a remote environment; a folder's children are listed through the environment's API.
 */
class FileSystemNode(project: Project, val fileTreePath: FileTreePath, val isDirectory: Boolean, val isSymLink: Boolean) :
  AbstractTreeNode<FileTreePath>(project, fileTreePath) {

  override fun getChildren(): Collection<FileSystemNode> {
    if (!isDirectory) return emptyList()
    // Lists the folder anew on every call and blocks the calling thread until the remote answer
    // arrives.
    val entries = runBlocking { fileTreePath.eelApi.fs.listDirectory(fileTreePath.path) }
    // Folders sort first, then entries sort by name: b.txt, c/, a/ become a/, c/, b.txt.
    return entries.sortedWith(compareBy({ !it.isDirectory }, { it.name })).map {
      FileSystemNode(project, fileTreePath.copy(path = fileTreePath.path.resolve(it.name)), it.isDirectory, it.isSymLink).also { child -> child.setParent(this) }
    }
  }

  override fun toString(): String = fileTreePath.path.fileName.ifEmpty { fileTreePath.envTitle }
}
