package com.jetbrains.thinclient.fs

import com.intellij.openapi.vfs.VirtualFileSystem
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdFileId
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayInputStream
import java.io.InputStream

/** The backend's files as the frontend sees them: their content is asked for over the protocol. */
class ThinClientVirtualFileSystem : VirtualFileSystem() {
  override fun getProtocol(): String = "thinclient"

  val fileContent = RdCall(RdFileId, FrameworkMarshallers.ByteArray)

  /**
   * Blocks the calling thread until the whole content has arrived; the stream then serves it from
   * memory.
   */
  fun getInputStream(fileId: RdFileId): InputStream = ByteArrayInputStream(runBlocking { fileContent.startSuspending(fileId) })
}
