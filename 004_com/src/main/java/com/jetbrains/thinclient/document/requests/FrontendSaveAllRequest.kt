/*
 * Wraps an RdSaveAllRequest model as a simple frontend request, which is queued when all documents
 * are about to be saved.
 */
package com.jetbrains.thinclient.document.requests

import com.jetbrains.rd.ide.model.RdSaveAllRequest
import com.jetbrains.rdclient.requests.FrontendSimpleRequest

internal class FrontendSaveAllRequest : FrontendSimpleRequest() {
  override fun createModel() = RdSaveAllRequest()
  override fun debugDescription(): String {
    return ""
  }
}
