// Stand-in for the host platform's file listener that prepares its work before a batch of file-system changes.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface AsyncFileListener {
  /** What to do around the changes in [events], or null if they don't concern this listener. */
  fun prepareChange(events: List<VFileEvent>): ChangeApplier?

  interface ChangeApplier {
    fun beforeVfsChange() {}
    fun afterVfsChange() {}
  }
}
