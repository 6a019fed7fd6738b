package com.intellij.docker.ui.fileTree

import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import javax.swing.JComponent
import javax.swing.TransferHandler

/**
 * Drags the path of the selected file out of the tree.
 */
class DockerFileTreeTransferHandler : TransferHandler() {
  /**
   * COPY only, so a drag never moves or removes the file.
   */
  override fun getSourceActions(c: JComponent): Int = COPY

  /**
   * Works only on a FileSystemTree; any other component fails the cast. The path goes out as plain
   * text.
   */
  override fun createTransferable(c: JComponent): Transferable = StringSelection((c as FileSystemTree).selectedNode.fileTreePath.path.toString())
}
