// Stand-in for the host platform's file-type manager; here the change of file types that a plugin announces:
// the update runs under the write lock and the count of changes goes up, so file types are asked anew.
package com.intellij.openapi.fileTypes.ex

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.atomic.AtomicInteger

class FileTypeManagerEx private constructor() {
  private val changes = AtomicInteger()

  /** How many file-type changes there were. */
  val changeCount: Int get() = changes.get()

  fun makeFileTypesChange(debugReason: String, update: Runnable) {
    ApplicationManager.getApplication().runWriteAction(update)
    changes.incrementAndGet()
    Logger.getInstance(FileTypeManagerEx::class.java).debug("file types changed: $debugReason")
  }

  companion object {
    private val instance = FileTypeManagerEx()

    @JvmStatic
    fun getInstanceEx(): FileTypeManagerEx = instance
  }
}
