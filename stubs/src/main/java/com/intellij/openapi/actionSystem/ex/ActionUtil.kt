// Stand-in for the host platform's action helpers.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager

object ActionUtil {
  /** The registered group of [id]; null if there is none or it is no group. */
  @JvmStatic
  fun getActionGroup(id: String): ActionGroup? = ActionManager.getInstance().getAction(id) as? ActionGroup
}
