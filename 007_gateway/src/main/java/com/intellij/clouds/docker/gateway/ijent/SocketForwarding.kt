package com.intellij.clouds.docker.gateway.ijent

import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.EelTunnelsPosixApi
import com.intellij.platform.eel.provider.utils.asEelChannel
import com.intellij.platform.eel.provider.utils.consumeAsEelChannel
import com.intellij.platform.eel.provider.utils.copy
import com.intellij.platform.ijent.IjentPosixApi
import java.net.SocketAddress
import java.nio.channels.SocketChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val fileLogger = fileLogger()

/**
 * Listens on a temporary Unix socket on the IJent side and forwards its traffic to and from [localSocket].
 * Returns the path of the remote socket and the job in [scope] that does the forwarding.
 */
internal suspend fun IjentPosixApi.createSocketAndForwardTo(localSocket: SocketAddress, scope: CoroutineScope): Pair<String, Job> {
  val (socketPath, tx, rx) = tunnels.listenOnUnixSocket(EelTunnelsPosixApi.CreateFilePath.MkTemp(prefix = "ijent-", suffix = ".sock"))

  val job = scope.launch {
    // Opening and connecting the local socket block, so they run on the IO dispatcher instead of
    // the caller's.
    val channel = withContext(Dispatchers.IO) {
      SocketChannel.open()
    }

    // connect on a blocking channel returns true once connected, so check fails the job with
    // IllegalStateException if it somehow reports false.
    check(withContext(Dispatchers.IO) {
      channel.connect(localSocket)
    })

    // The two copies run concurrently as children of the launched job, so the job completes only
    // after both directions end; a failed copy is logged rather than rethrown.
    async {
      when (val result = rx.copy(channel.asEelChannel())) {
        is EelResult.Ok -> Unit
        is EelResult.Error -> fileLogger.warn("Error copying to socket: ${result.error}")
      }
    }
    async {
      when (val result = channel.consumeAsEelChannel().copy(tx)) {
        is EelResult.Ok -> Unit
        is EelResult.Error -> fileLogger.warn("Error copying from socket: ${result.error}")
      }
    }
  }

  // The path is returned immediately; forwarding starts asynchronously in scope.
  return socketPath to job
}
