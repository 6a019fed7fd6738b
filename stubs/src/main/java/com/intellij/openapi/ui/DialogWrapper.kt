// Stand-in for the host platform's dialog: a Swing dialog around the center panel, with its OK and Cancel actions.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

abstract class DialogWrapper(val project: Project?) {
  var title: String = ""
  var isOK: Boolean = false
    private set
  var centerPanel: JComponent? = null
    private set
  private var window: JDialog? = null

  val okAction: Action = object : AbstractAction("OK") {
    override fun actionPerformed(e: ActionEvent?) = doOKAction()
  }
  val cancelAction: Action = object : AbstractAction("Cancel") {
    override fun actionPerformed(e: ActionEvent?) = doCancelAction()
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected open fun createActions(): Array<out Action?> = arrayOf(okAction, cancelAction)

  protected fun init() {
    centerPanel = createCenterPanel()
  }

  /** Applies what the center panel binds, then closes. */
  open fun doOKAction() {
    (centerPanel as? DialogPanel)?.apply()
    isOK = true
    window?.dispose()
  }

  open fun doCancelAction() {
    isOK = false
    window?.dispose()
  }

  /** Shows the dialog in a window; a modal one returns when it closes. */
  fun show(modal: Boolean = true) {
    window = JDialog(null as java.awt.Frame?, title, modal).apply {
      contentPane.add(centerPanel ?: JPanel(), BorderLayout.CENTER)
      contentPane.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { createActions().filterNotNull().forEach { add(JButton(it)) } },
                      BorderLayout.SOUTH)
      pack()
      setLocationRelativeTo(null)
      isVisible = true
    }
  }

  @JvmName("putTitle")
  fun setTitle(title: String) {
    this.title = title
  }

  fun getContentPane(): JComponent = window?.contentPane as JComponent? ?: centerPanel ?: JPanel()

  fun showAndGet(): Boolean {
    show()
    return isOK
  }
}
