package com.jetbrains.thinclient.lux

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.jetbrains.rd.platform.codeWithMe.diagnostics.wire.WireStats

/** The frontend's remote-UI state: the protocol statistics, when they are gathered. */
@Service
class LuxClientService {
  /**
   * Volatile so a value set on one thread is seen by others; null while no statistics are
   * gathered.
   */
  @Volatile var wireStats: WireStats? = null

  companion object {
    fun getInstance(): LuxClientService = ApplicationManager.getApplication().getService(LuxClientService::class.java)
  }
}
