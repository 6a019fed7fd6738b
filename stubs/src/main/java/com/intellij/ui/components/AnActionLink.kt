// Stand-in for the host platform's link that performs an action: a flat button that runs the action registered under
// its id, at its place.
package com.intellij.ui.components

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import javax.swing.JButton

open class AnActionLink(actionId: String, place: String) : JButton() {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener {
      val action = ActionManager.getInstance().getAction(actionId) ?: return@addActionListener
      // Events carry an empty data context here, unlike the platform's link.
      action.actionPerformed(AnActionEvent.createFromAnAction(action, null, place, DataContext { null }))
    }
  }
}
