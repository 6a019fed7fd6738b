/*
 * Tests which requests the save-and-sync handler sends to the backend: one refresh and one
 * settings save pass, and after the first save-all only save-all requests are sent, three times
 * over.
 */
package com.jetbrains.thinclient

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.jetbrains.rd.ide.model.RdRefreshRequest
import com.jetbrains.rd.ide.model.RdSaveAllRequest
import com.jetbrains.rd.ide.model.RdSaveSettingsRequest
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class DocumentSyncTest {
  @Test
  fun `refresh and settings saves go to the backend until a save-all meets the unlicensed gate, which stays shut`() {
    val handler = SaveAndSyncHandler.getInstance()
    val sent = mutableListOf<Any>()
    // This refresh is scheduled before the listener is attached, so it is not in the expected
    // list.
    handler.scheduleRefresh()
    FrontendAsyncRequestExecutor.getInstance(ClientSessionsManager.addAppSession(ClientId.localId)).sent.advise(LifetimeDefinition()) { sent += it }
    handler.scheduleRefresh()
    handler.scheduleSave(SaveAndSyncHandler.SaveTask(forceSavingAllSettings = true), forceExecuteImmediately = false)
    // Running an empty task on the event thread waits for the work queued there before it, so the
    // requests are out before the next step.
    SwingUtilities.invokeAndWait {}
    repeat(3) {
      FileDocumentManager.getInstance().saveAllDocuments()
      handler.scheduleRefresh()
      handler.scheduleSave(SaveAndSyncHandler.SaveTask(), true)
      SwingUtilities.invokeAndWait {}
    }
    // Each loop turn adds one RdSaveAllRequest, and its refresh adds nothing.
    assertEquals(listOf(RdRefreshRequest(), RdSaveSettingsRequest(true, false)) + List(3) { RdSaveAllRequest() }, sent)
  }
}
