// Stand-in for the host platform's frame around a tool window's component.
package com.intellij.toolWindow

import java.awt.BorderLayout
import javax.swing.JPanel

class InternalDecoratorImpl : com.intellij.openapi.wm.impl.InternalDecorator() {
  companion object {
    private const val KEEP_BACKGROUND = "InternalDecoratorImpl.keepBackground"

    /** Marks [component] so that the tool window does not paint its background over the component's own. */
    @JvmStatic
    fun preventRecursiveBackgroundUpdateOnToolwindow(component: javax.swing.JComponent) = component.putClientProperty(KEEP_BACKGROUND, true)
  }
}
