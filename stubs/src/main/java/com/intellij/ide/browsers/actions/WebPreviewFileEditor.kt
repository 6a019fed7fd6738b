// Stand-in for the host platform's web preview editor: the page of a preview file, as a label with its URL (no browser
// engine here).
package com.intellij.ide.browsers.actions

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent
import javax.swing.JLabel

class WebPreviewFileEditor(private val file: WebPreviewVirtualFile) : FileEditor {
  private val component = JLabel(file.previewUrl.toExternalForm())

  override fun getComponent(): JComponent = component
  override fun getName(): String = "Preview"
  override fun getFile(): VirtualFile = file
  override fun dispose() {}
}
