// Stand-in for the host platform's action helpers: the presentation key of an action's second icon, groups by id.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.util.Key
import javax.swing.Icon

object ActionUtil {
  @JvmField val SECONDARY_ICON: Key<Icon> = Key.create("SECONDARY_ICON")

  /** The registered group of [id]; null if there is none or it is no group. */
  @JvmStatic
  fun getActionGroup(id: String): ActionGroup? = ActionManager.getInstance().getAction(id) as? ActionGroup
}
