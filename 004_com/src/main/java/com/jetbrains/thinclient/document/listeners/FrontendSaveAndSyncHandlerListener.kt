/*
 * Turns save-and-sync refresh and save events into async frontend requests while the companion's
 * shared paused flag is clear. Saves are deferred with invokeLater and recheck the flag and the
 * session when they run, so pausing in between drops them.
 */
package com.jetbrains.thinclient.document.listeners

import com.intellij.ide.SaveAndSyncHandler
import com.intellij.ide.SaveAndSyncHandlerListener
import com.intellij.ide.z.l
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.thinclient.document.requests.FrontendRefreshRequest
import com.jetbrains.thinclient.document.requests.FrontendSaveSettingsRequest
import com.jetbrains.thinclient.getFrontendAppSessionOrNull

internal class FrontendSaveAndSyncHandlerListener : SaveAndSyncHandlerListener {
  override fun beforeRefresh() {
    if (!isActive) return
    // With no session there is nothing to notify, so the event is silently dropped.
    val frontendAppSession = getFrontendAppSessionOrNull() ?: return
    FrontendAsyncRequestExecutor.getInstance(frontendAppSession).submitRequest(FrontendRefreshRequest())
  }

  override fun beforeSave(task: SaveAndSyncHandler.SaveTask, forceExecuteImmediately: Boolean) {
    invokeLater {
      if (!isActive) return@invokeLater
      val frontendAppSession = getFrontendAppSessionOrNull() ?: return@invokeLater
      beforeSave(frontendAppSession, task, forceExecuteImmediately)
    }
    // This check runs right after scheduling and before the deferred block, so it sees the flag as
    // it is now.
    if (!isActive) {
      l.o("")
    }
  }

  private fun beforeSave(clientAppSession: ClientAppSession, task: SaveAndSyncHandler.SaveTask, forceExecuteImmediately: Boolean) {
    FrontendAsyncRequestExecutor.getInstance(clientAppSession)
      .submitRequest(FrontendSaveSettingsRequest(task.forceSavingAllSettings, forceExecuteImmediately))
  }

  companion object {
    /**
     * Shared by every instance, and set to true by FrontendSaveAllDocumentsListener.
     */
    private var paused = false

    init {
      if (!isActive) {
        setPaused(true)
      }
    }

    @JvmStatic
    fun setPaused(isPaused: Boolean) {
      paused = isPaused
    }

    @JvmStatic
    fun isPaused(): Boolean = paused

    @JvmStatic
    val isActive: Boolean get() = !paused
  }
}
