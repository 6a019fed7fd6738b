// Stand-in for the host platform's file-type manager; here the change of file types that a plugin announces: the
// update runs under the write lock (the registry asks the file types anew on each lookup).
package com.intellij.openapi.fileTypes.ex

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger

class FileTypeManagerEx private constructor() {
  fun makeFileTypesChange(debugReason: String, update: Runnable) {
    // Fires no file-type change events, unlike the platform's.
    ApplicationManager.getApplication().runWriteAction(update)
    Logger.getInstance(FileTypeManagerEx::class.java).debug("file types changed: $debugReason")
  }

  companion object {
    private val instance = FileTypeManagerEx()

    @JvmStatic
    fun getInstanceEx(): FileTypeManagerEx = instance
  }
}
