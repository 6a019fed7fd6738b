// Stand-in for the host platform's text field with a button that browses for a file.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.io.File
import javax.swing.JButton
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.filechooser.FileFilter

class TextFieldWithBrowseButton(val textField: JTextField, private val browseDialogTitle: String = "") : JPanel(BorderLayout()), Disposable {
  constructor(browseDialogTitle: String) : this(JTextField(), browseDialogTitle)

  private var accepts: (File) -> Boolean = { true }
  private var title = browseDialogTitle

  var text: String
    get() = textField.text
    set(value) { textField.text = value }

  init {
    add(textField, BorderLayout.CENTER)
    add(JButton("...").apply {
      addActionListener {
        // This stub browses with Swing's JFileChooser, where the platform opens its own file
        // chooser dialog.
        val chooser = JFileChooser(text.ifEmpty { null }).apply {
          dialogTitle = title
          fileFilter = object : FileFilter() {
            override fun accept(f: File) = f.isDirectory || accepts(f)
            override fun getDescription() = title
          }
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) text = chooser.selectedFile.path
      }
    }, BorderLayout.EAST)
  }

  /** The browse button picks a file that [accepts] takes, under [title]. */
  fun addBrowseFolderListener(title: String, accepts: (File) -> Boolean) {
    this.title = title
    this.accepts = accepts
  }

  override fun dispose() {}
}
