// Stand-in for the remote agent's opened file.
package com.intellij.platform.eel.fs

import java.nio.ByteBuffer

interface EelOpenedFile {
  interface Writer : EelOpenedFile {
    suspend fun truncate(size: Long)
    suspend fun write(buffer: ByteBuffer): Int
    suspend fun close()
  }
}
