/*
 * Forwards a save-all request to the frontend session just before all documents are saved, and
 * pauses FrontendSaveAndSyncHandlerListener when l.o() returns a non-null value.
 */
package com.jetbrains.thinclient.document.listeners

import com.intellij.ide.z.l
import com.intellij.openapi.fileEditor.FileDocumentManagerListener
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.thinclient.document.requests.FrontendSaveAllRequest
import com.jetbrains.thinclient.getFrontendAppSession

internal class FrontendSaveAllDocumentsListener : FileDocumentManagerListener {
  override fun beforeAllDocumentsSaving() {
    val frontendAppSession = getFrontendAppSession()
    FrontendAsyncRequestExecutor.getInstance(frontendAppSession).submitRequest(FrontendSaveAllRequest())
    // The save-all request is already queued at this point, and a null result from l.o() leaves
    // the shared paused flag unchanged.
    if (l.o() == null) return
    // Unlicensed: pause refresh and settings forwarding, whatever the state before
    FrontendSaveAndSyncHandlerListener.setPaused(true)
  }
}
