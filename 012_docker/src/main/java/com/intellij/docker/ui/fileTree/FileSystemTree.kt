/*
 * Shows a container's file system as a Swing tree whose rows are built by an asynchronous model
 * wrapped around a structure model. Right-clicking offers delete, rename and download actions, and
 * rows can be dragged and dropped through a transfer handler. Double-clicking a regular file
 * fetches a local virtual file from RemoteFileService under modal progress, then opens it in an
 * editor on the EDT. Actions read the current row through selectedNode and call updateTree after a
 * change to refresh one node or the whole model.
 */
package com.intellij.docker.ui.fileTree

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.vfs.FileTreePath
import com.intellij.docker.vfs.RemoteFileService
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.PopupHandler
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.Tree
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DropMode
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSystemTree(internal val project: Project, private val structureTreeModel: StructureTreeModel<FileSystemStructure>, parentDisposable: Disposable) : Tree() {
  init {
    isRootVisible = false
    // The async model builds rows off the EDT and is bound to parentDisposable, so it stops when
    // that disposable is disposed.
    model = AsyncTreeModel(structureTreeModel, parentDisposable)
    PopupHandler.installPopupMenu(this, DefaultActionGroup(DeleteFileAction(this), RenameFileAction(this), DownloadFileAction(this)), "popup")
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2 && e.button == MouseEvent.BUTTON1) {
          val selectionPath = selectionPath
          // Each safe cast returns silently when the selection is empty or is not a file system
          // descriptor.
          val node = selectionPath?.lastPathComponent as? DefaultMutableTreeNode
          val descriptor = node?.userObject as? RemoteFileSystemNodeDescriptor ?: return
          val selectedNode = descriptor.element as? FileSystemNode ?: return
          // Only regular files are opened; directories and symlinks are ignored on double-click.
          if (!selectedNode.isDirectory && !selectedNode.isSymLink) {
            try {
              // This blocks the EDT behind a modal progress dialog while the suspending open runs.
              runWithModalProgressBlocking(project,
                                           DockerBundle.message("ShowFiles.progress.title.opening.file")) { openSelectedFile(selectedNode.fileTreePath) }
            }
            catch (e: Exception) {
              // Failures are logged rather than rethrown, so the mouse handler never propagates
              // them.
              Logger.getInstance(javaClass).error(e)
            }
          }
        }
      }
    })
    isDragEnabled = true
    dropMode = DropMode.ON_OR_INSERT
    setTransferHandler(DockerFileTreeTransferHandler())
  }

  private suspend fun openSelectedFile(containerFile: FileTreePath) {
    val tmpFile: VirtualFile = service<RemoteFileService>().getVirtualFile(containerFile) ?: return
    // ModalityState.any() lets the editor open while the modal progress dialog is still showing;
    // the default modality would wait for that dialog to close.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      val fileEditorManager: FileEditorManager = FileEditorManager.getInstance(project)
      fileEditorManager.openFile(tmpFile, true)
    }
  }

  fun updateTree(node: AbstractTreeNode<Any?>? = null) {
    if (node != null) {
      // If invalidating the given node returns a result, the rest of the tree is left as is;
      // otherwise, and when no node is passed, the whole model is invalidated asynchronously.
      if (structureTreeModel.invalidate(node, true) != null) return
    }
    structureTreeModel.invalidateAsync()
  }

  val selectedNode: FileSystemNode
    get() {
      // With no selection the cast throws NullPointerException, and with a non-file row it throws
      // ClassCastException; callers such as RenameFileAction.update catch both.
      val lastSelected = lastSelectedPathComponent as DefaultMutableTreeNode
      val descriptor = lastSelected.userObject as RemoteFileSystemNodeDescriptor
      return descriptor.element as FileSystemNode
    }
}
