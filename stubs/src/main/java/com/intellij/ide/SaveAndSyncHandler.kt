// Stand-in for the host platform's save-and-refresh cycle: each save or refresh it is asked for is told to the listeners first.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
class SaveAndSyncHandler {
  class SaveTask(val forceSavingAllSettings: Boolean = false)

  private val publisher get() = ApplicationManager.getApplication().messageBus.syncPublisher(SaveAndSyncHandlerListener.TOPIC)

  fun scheduleSave(task: SaveTask, forceExecuteImmediately: Boolean = false) = publisher.beforeSave(task, forceExecuteImmediately)

  fun scheduleRefresh() = publisher.beforeRefresh()

  companion object {
    @JvmStatic fun getInstance(): SaveAndSyncHandler = ApplicationManager.getApplication().getService(SaveAndSyncHandler::class.java)
  }
}
