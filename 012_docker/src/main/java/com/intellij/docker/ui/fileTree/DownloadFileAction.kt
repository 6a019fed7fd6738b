/*
 * Copies the selected remote file into a new local temporary folder in the file service's
 * coroutine scope. A notification in the node's project then reports the local path.
 */
package com.intellij.docker.ui.fileTree

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.vfs.RemoteFileService
import com.intellij.docker.vfs.copyFileFromRemoteEnvironment
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.launch

/**
 * Action to download a file of the container; the notification tells where the copy is.
 */
class DownloadFileAction(private val fileSystemTree: FileSystemTree) : DumbAwareAction({ DockerBundle.message("ShowFiles.action.download.file.text") }, null) {
  override fun update(e: AnActionEvent) {
    // Folders are disabled because the copy reads the whole path as the content of one file.
    e.presentation.isEnabled = !fileSystemTree.selectedNode.isDirectory
  }

  override fun actionPerformed(e: AnActionEvent) {
    val node = fileSystemTree.selectedNode
    val service = service<RemoteFileService>()
    service.coroutineScope.launch {
      // The local path is a new temporary folder plus the remote name: /w/p/README.md becomes
      // <temp>/docker-file…/README.md.
      val file = copyFileFromRemoteEnvironment(this, node.fileTreePath)
      Notification("Docker", DockerBundle.message("ShowFiles.notification.downloaded", file.path), NotificationType.INFORMATION).notify(node.project)
    }
  }
}
