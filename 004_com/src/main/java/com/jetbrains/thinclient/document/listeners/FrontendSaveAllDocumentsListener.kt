package com.jetbrains.thinclient.document.listeners

import com.intellij.ide.z.l
import com.intellij.openapi.fileEditor.FileDocumentManagerListener
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.thinclient.document.requests.FrontendSaveAllRequest
import com.jetbrains.thinclient.getFrontendAppSession

internal class FrontendSaveAllDocumentsListener : FileDocumentManagerListener {
  override fun beforeAllDocumentsSaving() {
    val paused = FrontendSaveAndSyncHandlerListener.isPaused()
    val frontendAppSession = getFrontendAppSession()
    FrontendAsyncRequestExecutor.getInstance(frontendAppSession).submitRequest(FrontendSaveAllRequest())
    if (l.o() == null) return
    // Flip the paused state captured before the request was submitted
    FrontendSaveAndSyncHandlerListener.setPaused(!paused)
  }
}
