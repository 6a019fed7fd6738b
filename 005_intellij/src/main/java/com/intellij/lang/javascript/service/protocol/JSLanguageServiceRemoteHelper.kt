package com.intellij.lang.javascript.service.protocol

import com.intellij.openapi.vfs.VirtualFile

/** Maps local files to the paths the service sees when it runs elsewhere; null keeps the local path. */
interface JSLanguageServiceRemoteHelper {
  /**
   * Both overloads return null to keep the path as it is.
   */
  fun getFilePath(file: VirtualFile): String?
  fun getFilePath(path: String): String?
}
