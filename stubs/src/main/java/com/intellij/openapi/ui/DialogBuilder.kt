// Stand-in for the host platform's dialog builder: a content panel, OK and Cancel, a title; show() waits for the
// answer (headless: Cancel).
package com.intellij.openapi.ui

import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

open class DialogBuilder {
  class ActionDescriptor(val exitCode: Int) {
    var text: String = ""
      private set

    fun setText(text: String): ActionDescriptor = apply { this.text = text }
  }

  private var center: JComponent? = null
  private var title: String = ""
  private val actions = ArrayList<ActionDescriptor>()

  fun setCenterPanel(panel: JComponent) { center = panel }
  fun setTitle(title: String) { this.title = title }
  /**
   * Buttons start with no label here; the platform's OK and Cancel carry their usual text.
   */
  fun addOkAction(): ActionDescriptor = ActionDescriptor(DialogWrapper.OK_EXIT_CODE).also { actions += it }
  fun addCancelAction(): ActionDescriptor = ActionDescriptor(DialogWrapper.CANCEL_EXIT_CODE).also { actions += it }

  fun show(): Int {
    if (GraphicsEnvironment.isHeadless()) return DialogWrapper.CANCEL_EXIT_CODE
    var exitCode = DialogWrapper.CANCEL_EXIT_CODE
    val dialog = JDialog(null as java.awt.Frame?, title, true)
    dialog.contentPane.add(center ?: JPanel(), BorderLayout.CENTER)
    dialog.contentPane.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
      actions.forEach { action -> add(JButton(action.text).apply { addActionListener { exitCode = action.exitCode; dialog.dispose() } }) }
    }, BorderLayout.SOUTH)
    dialog.pack()
    dialog.isVisible = true
    return exitCode
  }
}
