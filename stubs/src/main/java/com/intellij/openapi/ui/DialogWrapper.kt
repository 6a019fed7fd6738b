// Stand-in for the host platform's dialog: a modal Swing dialog with the center panel and OK/Cancel buttons.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Window
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

abstract class DialogWrapper(val project: Project?) {
  private val dialog = JDialog(null as Window?, "", java.awt.Dialog.ModalityType.APPLICATION_MODAL)
  var isOK: Boolean = false
    private set

  protected abstract fun createCenterPanel(): JComponent

  fun setTitle(title: String) {
    dialog.title = title
  }

  protected fun init() {
    dialog.contentPane.add(createCenterPanel(), BorderLayout.CENTER)
    dialog.contentPane.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
      add(JButton("OK").apply { addActionListener { doOKAction() } })
      add(JButton("Cancel").apply { addActionListener { doCancelAction() } })
    }, BorderLayout.SOUTH)
    dialog.pack()
  }

  fun getContentPane(): JComponent = dialog.contentPane as JComponent

  val window: JDialog get() = dialog

  open fun doOKAction() {
    isOK = true
    dialog.dispose()
  }

  open fun doCancelAction() {
    isOK = false
    dialog.dispose()
  }

  /** Shows the dialog and waits until it is closed; true if closed with OK. */
  fun showAndGet(): Boolean {
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
    return isOK
  }
}
