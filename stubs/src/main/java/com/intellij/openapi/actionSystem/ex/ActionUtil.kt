// Stand-in for the host platform's action helpers: the presentation key of an action's second icon.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.util.Key
import javax.swing.Icon

object ActionUtil {
  @JvmField val SECONDARY_ICON: Key<Icon> = Key.create("SECONDARY_ICON")
}
