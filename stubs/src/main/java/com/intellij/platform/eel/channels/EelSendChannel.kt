// Stand-in for the remote agent's sending end of a byte stream.
package com.intellij.platform.eel.channels

interface EelSendChannel {
  suspend fun send(buffer: ByteArray, length: Int)
  suspend fun close()
}
