package com.jetbrains.thinclient.sshAgentProxy.state

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams

/** Whether ssh-agent forwarding is on, the last consent given, and the answer allowed for this session, if any. */
@Service
class SshAgentForwardingSettings {
  /**
   * On by default. Each field is volatile on its own, so the three are not updated together as one
   * step.
   */
  @Volatile var forwardingEnabled: Boolean = true
  @Volatile var lastDialogAuthState: AuthDialogState? = null
  /**
   * Null while no answer has been allowed for the session.
   */
  @Volatile var currentSessionParams: ConnectionParams? = null

  companion object {
    fun getInstance(): SshAgentForwardingSettings = ApplicationManager.getApplication().getService(SshAgentForwardingSettings::class.java)
  }
}
