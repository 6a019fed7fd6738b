package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientAppSession

/** Turns an action into what a remote client gets of it: its id, when the client can know it by one. */
class BackendActionConverter(private val session: ClientAppSession) {
  class Options

  /**
   * Null when the action has neither a registered id nor a composite group's id.
   */
  fun createModel(action: AnAction, options: Options): String? = BackendActionIdProvider.getId(action, session)
}
