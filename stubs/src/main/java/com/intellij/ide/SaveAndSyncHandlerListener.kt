// Stand-in for the host platform's listener of the save-and-refresh cycle, told through the application's message bus.
package com.intellij.ide

import com.intellij.util.messages.Topic

interface SaveAndSyncHandlerListener {
  fun beforeRefresh() {}
  fun beforeSave(task: SaveAndSyncHandler.SaveTask, forceExecuteImmediately: Boolean) {}

  companion object {
    @JvmField val TOPIC = Topic(SaveAndSyncHandlerListener::class.java)
  }
}
