// Stand-in for the host platform's request that the settings dialog look at a page again, through the message bus.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.util.messages.Topic

interface ExternalUpdateRequest {
  fun requestUpdate(configurable: Configurable)

  companion object {
    @JvmField val TOPIC = Topic(ExternalUpdateRequest::class.java)
  }
}
