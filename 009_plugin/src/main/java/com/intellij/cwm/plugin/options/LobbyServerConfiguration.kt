package com.intellij.cwm.plugin.options

import com.intellij.openapi.application.ApplicationManager

/** The on-premises lobby server; an application service only where one is set up. */
class LobbyServerConfiguration {
  /**
   * Empty when no server URL has been configured.
   */
  var serverUrl: String = ""

  companion object {
    /**
     * Null when the application has no such service registered.
     */
    fun getInstanceOrNull(): LobbyServerConfiguration? = ApplicationManager.getApplication().getService(LobbyServerConfiguration::class.java)
  }
}
