// Stand-in for the host platform's popup handler: a component's context menu of an action group.
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

object PopupHandler {
  fun installPopupMenu(component: JComponent, group: ActionGroup, place: String): MouseAdapter = object : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) = show(e)
    override fun mouseReleased(e: MouseEvent) = show(e)

    private fun show(e: MouseEvent) {
      if (!e.isPopupTrigger) return
      val menu = JPopupMenu()
      for (action in group.getChildren(null)) {
        // Every data key gives null in this stub, while the platform's menu lets actions see the
        // component's data context.
        val event = AnActionEvent.createFromAnAction(action, e, place, DataContext { null })
        action.update(event)
        menu.add(JMenuItem(event.presentation.text).apply {
          isEnabled = event.presentation.isEnabled
          addActionListener { action.actionPerformed(event) }
        })
      }
      menu.show(component, e.x, e.y)
    }
  }.also { component.addMouseListener(it) }
}
