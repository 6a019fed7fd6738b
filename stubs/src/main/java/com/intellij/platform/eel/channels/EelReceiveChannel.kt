// Stand-in for the remote agent's receiving end of a byte stream.
package com.intellij.platform.eel.channels

interface EelReceiveChannel {
  /** Reads into [buffer]; the count read, -1 at the end. */
  suspend fun receive(buffer: ByteArray): Int
}
