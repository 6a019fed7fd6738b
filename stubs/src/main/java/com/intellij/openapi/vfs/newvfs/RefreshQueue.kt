// Stand-in for the host platform's queue of file refreshes: the stand-in file system reads the disk each time, so a
// refresh only runs what follows it.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.vfs.VirtualFile

class RefreshQueue {
  fun refresh(async: Boolean, recursive: Boolean, finishRunnable: Runnable?, modalityState: ModalityState, vararg files: VirtualFile?) {
    finishRunnable?.run()
  }

  companion object {
    private val instance = RefreshQueue()
    @JvmStatic fun getInstance(): RefreshQueue = instance
  }
}
