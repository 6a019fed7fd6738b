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
}
