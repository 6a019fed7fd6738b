// Stand-in for the remote agent's tunnels: a Unix socket listened on in the target, its one connection's bytes as channels.
package com.intellij.platform.eel

import com.intellij.platform.eel.channels.EelReceiveChannel
import com.intellij.platform.eel.channels.EelSendChannel

interface EelTunnelsPosixApi {
  sealed class CreateFilePath {
    class Fixed(val path: String) : CreateFilePath()
    class MkTemp(val directory: String = "/tmp", val prefix: String = "", val suffix: String = "") : CreateFilePath()
  }

  data class ListenOnUnixSocketResult(val unixSocketPath: String, val tx: EelSendChannel, val rx: EelReceiveChannel)

  suspend fun listenOnUnixSocket(path: CreateFilePath): ListenOnUnixSocketResult
}
