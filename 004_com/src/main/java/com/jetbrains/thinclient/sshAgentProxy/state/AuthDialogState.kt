package com.jetbrains.thinclient.sshAgentProxy.state

import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType

/** What the consent dialog asks: how to answer, and for how long. */
class AuthDialogState {
  val connectionParams = ConnectionParams()
  /**
   * Starts at a single request; a session-long consent has to be chosen.
   */
  var provideAccessType: ProvideAccessType = ProvideAccessType.AllowForThisRequest
}
