/*
 * Asks the backend to save its settings; the request model carries the two flags, whether to save
 * all settings and whether to do it at once.
 */
package com.jetbrains.thinclient.document.requests

import com.jetbrains.rd.ide.model.RdSaveSettingsRequest
import com.jetbrains.rdclient.requests.FrontendSimpleRequest

internal class FrontendSaveSettingsRequest(private val forceSavingAllSettings: Boolean, private val forceExecuteImmediately: Boolean) : FrontendSimpleRequest() {
  override fun createModel() = RdSaveSettingsRequest(forceSavingAllSettings, forceExecuteImmediately)
  override fun debugDescription(): String {
    return ""
  }
}
