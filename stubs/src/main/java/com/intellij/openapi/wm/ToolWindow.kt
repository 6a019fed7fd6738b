// Stand-in for the host platform's tool window: a side panel by id, shown or hidden.
package com.intellij.openapi.wm

import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.content.ContentManager
import javax.swing.JComponent
import javax.swing.JPanel

class ToolWindow(val id: String) {
  val component: JComponent = JPanel()
  private val decorator = InternalDecoratorImpl().also { it.add(component) }
  /** The tabs of the window, shown in its component. */
  val contentManager: ContentManager = ContentManager().also { component.add(it.component) }
  var isVisible: Boolean = false
    private set

  fun show() { isVisible = true }
  fun hide() { isVisible = false }
}
