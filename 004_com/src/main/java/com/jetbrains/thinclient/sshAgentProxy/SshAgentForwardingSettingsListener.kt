package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.util.messages.Topic

/** Told when ssh-agent forwarding is turned on or off. */
interface SshAgentForwardingSettingsListener {
  /**
   * mode tells whether each request still needs consent.
   */
  fun forwardingEnabled(mode: SshAgentForwardingMode)
  fun forwardingDisabled()

  companion object {
    @JvmField val TOPIC = Topic(SshAgentForwardingSettingsListener::class.java)
  }
}
