// Stand-in for the host platform's component helpers.
package com.intellij.ui

import java.awt.Component

object ComponentUtil {
  /** The nearest ancestor of [component] (or itself) that is a [cls]. */
  @JvmStatic fun <T> getParentOfType(cls: Class<out T>, component: Component?): T? {
    var c = component
    while (c != null) {
      if (cls.isInstance(c)) return cls.cast(c)
      c = c.parent
    }
    return null
  }

  /** The window [component] is in, or [component] itself when it is one. */
  @JvmStatic fun getWindow(component: java.awt.Component?): java.awt.Window? =
    component as? java.awt.Window ?: component?.let { javax.swing.SwingUtilities.getWindowAncestor(it) }
}
