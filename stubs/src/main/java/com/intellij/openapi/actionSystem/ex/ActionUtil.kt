// Stand-in for the host platform's action helpers: the presentation keys of an action's second icon and inline
// actions, groups by id.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Key
import javax.swing.Icon

object ActionUtil {
  @JvmField val SECONDARY_ICON: Key<Icon> = Key.create("SECONDARY_ICON")
  /** The actions shown inside an item of a list, beside its text. */
  @JvmField val INLINE_ACTIONS: Key<List<AnAction>> = Key.create("INLINE_ACTIONS")

  /** The registered group of [id]; null if there is none or it is no group. */
  @JvmStatic
  fun getActionGroup(id: String): ActionGroup? = ActionManager.getInstance().getAction(id) as? ActionGroup
}
