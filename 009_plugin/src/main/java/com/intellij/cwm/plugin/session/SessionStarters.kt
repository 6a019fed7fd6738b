package com.intellij.cwm.plugin.session

import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.project.Project
import java.util.UUID

object SessionStarters {
  /** Starts sharing [project]: a new session with its invite link (on the lobby server where one is set up), then
   *  [onInitialized] and [onStarted]. */
  fun startSession(project: Project, askPermissions: Boolean, onInitialized: () -> Unit, onStarted: () -> Unit) {
    val server = LobbyServerConfiguration.getInstanceOrNull()?.serverUrl?.trimEnd('/') ?: "cwm:/"
    // A new random UUID is used on each start, so every start gets a new link.
    SessionServices.getInstance(project).inviteLink = "$server/session/${UUID.randomUUID()}"
    onInitialized()
    // onInitialized always runs before onStarted.
    onStarted()
  }
}
