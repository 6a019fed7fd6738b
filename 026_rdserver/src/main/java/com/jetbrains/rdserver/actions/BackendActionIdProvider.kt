package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientAppSession

/** The id a remote client knows an action by: its registered id, or the id of the composite group it wraps. */
object BackendActionIdProvider {
  /**
   * The registered id wins. A composite group's own id is used only when ActionManager has no id
   * for the action.
   */
  fun getId(action: AnAction, session: ClientAppSession): String? =
    ActionManager.getInstance().getId(action) ?: (action as? CompositeIdWrapperGroup)?.id
}
