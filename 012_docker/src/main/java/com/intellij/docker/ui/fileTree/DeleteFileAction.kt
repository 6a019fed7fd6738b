/*
 * Deletes the selected node's remote file in the file service's coroutine scope, then refreshes
 * the parent node on the UI thread.
 */
package com.intellij.docker.ui.fileTree

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.vfs.RemoteFileService
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Action to delete a file or folder in the container.
 */
class DeleteFileAction(private val fileSystemTree: FileSystemTree) : DumbAwareAction({ DockerBundle.message("ShowFiles.action.delete.file.text") }, AllIcons.General.Add) {
  override fun actionPerformed(e: AnActionEvent) {
    // The node is read before launching, so a later change of selection doesn't alter what is
    // deleted.
    val node = fileSystemTree.selectedNode
    val service = service<RemoteFileService>()
    service.coroutineScope.launch {
      service.deleteFile(node.fileTreePath)
      // Refreshing the parent drops the deleted entry. This step is skipped if deleteFile throws.
      withContext(Dispatchers.EDT) { fileSystemTree.updateTree(node.getParent()) }
    }
  }
}
