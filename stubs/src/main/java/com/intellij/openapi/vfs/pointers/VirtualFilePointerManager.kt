// Stand-in for the host platform's file pointer manager: makes pointers that live until their parent is disposed.
package com.intellij.openapi.vfs.pointers

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

class VirtualFilePointerManager private constructor() {
  /**
   * The listener is ignored here; the platform's notifies it when the pointed-to file's validity
   * changes.
   */
  fun create(file: VirtualFile, parentDisposable: Disposable, listener: VirtualFilePointerListener?): VirtualFilePointer =
    VirtualFilePointer(file).also { pointer -> Disposer.register(parentDisposable) { pointer.released = true } }

  companion object {
    private val instance = VirtualFilePointerManager()

    @JvmStatic
    fun getInstance(): VirtualFilePointerManager = instance
  }
}
