package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File
import java.util.concurrent.CompletableFuture

/** Sends files to the other side and receives files from it. */
interface FileTransmission {
  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit>
  fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File>
  /**
   * Suspends rather than returning a future; null means no file came back.
   */
  suspend fun fetchFile(remoteFileSystemIndependentPath: String): File?
}
