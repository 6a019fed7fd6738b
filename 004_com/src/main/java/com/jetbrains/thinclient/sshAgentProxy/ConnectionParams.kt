package com.jetbrains.thinclient.sshAgentProxy

import java.nio.file.Files
import java.nio.file.Path

/** How the frontend answers the backend's ssh-agent requests: through the user's agent, or from the key file [keyPath]. */
data class ConnectionParams(var forwardingType: ForwardingType = ForwardingType.LocalAgent, var keyPath: String = "") {
  /** The first of the usual key files of the user that exists. */
  val autodetectedKeyPath: String?
    get() = listOf("id_ed25519", "id_ecdsa", "id_rsa").map { Path.of(System.getProperty("user.home"), ".ssh", it) }.firstOrNull { Files.exists(it) }?.toString()

  /**
   * A blank keyPath falls back to the detected key; with none found, the result is empty.
   */
  fun getResolvedKeyPath(): String = keyPath.ifBlank { autodetectedKeyPath.orEmpty() }
}
