/*
 * Renames a container file from the tree's context menu. update enables the action only when a
 * non-directory row is selected. actionPerformed asks for a new name in a dialog, resolves it next
 * to the old file, and moves the file on the service's coroutine scope. It then refreshes the
 * parent node on the EDT. The dialog trims the input and stays open until the name is non-empty.
 */
package com.intellij.docker.ui.fileTree

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.vfs.RemoteFileService
import com.intellij.icons.AllIcons
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Action to rename a file in the container.
 */
class RenameFileAction(private val fileSystemTree: FileSystemTree) : DumbAwareAction({ DockerBundle.message("ShowFiles.action.rename.file.text") }, AllIcons.Actions.Edit) {

  // The service is looked up once per action instance, and its coroutine scope runs the move.
  private val applicationService: RemoteFileService = service<RemoteFileService>()

  // Runs on the EDT because of the update thread below, since it reads the tree selection; when
  // selectedNode throws for an empty or non-file selection, the action is disabled.
  override fun update(e: AnActionEvent) {
    val node = try {
      fileSystemTree.selectedNode
    }
    catch (ignored: ClassCastException) {
      null
    }
    catch (ignored: NullPointerException) {
      null
    }
    // A failed lookup gives null, and null == false is false, so both a missing selection and a
    // directory leave the action disabled.
    e.getPresentation().isEnabled = node?.isDirectory == false
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // This relies on update having enabled the action, so the casts in selectedNode succeed here.
    val node = fileSystemTree.selectedNode
    val fileName = node.fileTreePath.path.fileName
    val project: Project = node.project
    val dialog = RenameFileDialog(project, fileName)
    if (dialog.showAndGet()) {
      val newFileName = dialog.newFileName
      // Resolving against the parent turns /app/a.txt and "b.txt" into /app/b.txt; a path without
      // a parent yields null.
      val newPath = node.fileTreePath.path.parent?.resolve(newFileName)
      if (newPath != null) {
        // The move runs off the EDT, and the refresh waits until the move has finished, so the
        // tree does not show stale contents.
        applicationService.coroutineScope.launch {
          applicationService.moveFile(node.fileTreePath, newPath)
          withContext(Dispatchers.EDT) {
            // Refreshing the parent makes the renamed entry reappear under its new name;
            // updateTree falls back to a full invalidation when this fails.
            fileSystemTree.updateTree(node.getParent())
          }
        }
      }
      else {
        Notification("Docker",
                     DockerBundle.message("ShowFiles.notification.content.could.not.resolve.new.file.name"),
                     NotificationType.ERROR).notify(node.project)
      }
    }
  }

  inner class RenameFileDialog(project: Project, private val fileName: String) : DialogWrapper(project) {
    private val newNameField: JTextField

    var newFileName: String = ""
      private set

    init {
      newNameField = JTextField()
      setTitle(DockerBundle.message("ShowFiles.dialog.title.rename.file"))
      // DialogWrapper.init() calls createCenterPanel, so newNameField must be assigned before this
      // call.
      init()
    }

    override fun createCenterPanel(): JComponent {
      val pathLabel = JLabel(DockerBundle.message("ShowFiles.rename.file.to", fileName))
      val panel = JPanel(BorderLayout())
      panel.add(pathLabel, BorderLayout.NORTH)
      panel.add(newNameField, BorderLayout.CENTER)
      return panel
    }

    override fun doOKAction() {
      // Input is trimmed, so "  b.txt " becomes "b.txt" and input made only of spaces counts as
      // empty.
      newFileName = newNameField.getText().trim()
      if (newFileName.length > 0) {
        // Closing with OK makes showAndGet return true, so newFileName is read only after this
        // point.
        super.doOKAction()
      }
      else {
        // The dialog stays open after the error, so the user can correct the name.
        Messages.showErrorDialog(getContentPane(), DockerBundle.message("ShowFiles.dialog.message.file.name.cannot.be.empty"),
                                 DockerBundle.message("ShowFiles.dialog.title.invalid.file.name"))
      }
    }
  }
}
