// Stand-in for the host platform's popup of steps: a Swing panel with its own key bindings.
package com.intellij.ui.popup

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import java.awt.BorderLayout
import javax.swing.Action
import javax.swing.InputMap
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.event.ListSelectionListener

abstract class WizardPopup(val project: Project?) : JBPopup {
  protected val panel = JPanel(BorderLayout())
  override fun getContent(): JComponent = panel
  var isRequestFocus = true
    private set

  /** The keys the popup itself handles. */
  val ownInputMap: InputMap get() = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)

  override fun setRequestFocus(requestFocus: Boolean) {
    isRequestFocus = requestFocus
  }

  fun registerAction(name: String, keyStroke: KeyStroke, action: Action) {
    ownInputMap.put(keyStroke, name)
    panel.actionMap.put(name, action)
  }

  abstract fun addListSelectionListener(listener: ListSelectionListener)
}
