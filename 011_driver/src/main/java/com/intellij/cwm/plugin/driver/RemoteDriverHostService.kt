package com.intellij.cwm.plugin.driver

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.ConcurrentHashMap

/** The remote driver's host service: the table of companion objects a driver reaches by class name. */
class RemoteDriverHostService {
  /**
   * The map is keyed by class name.
   */
  private val companions = ConcurrentHashMap<String, Any>()

  companion object {
    /** The companion table, or null while no driver host service is registered. */
    fun companions(): Map<String, Any>? =
      ApplicationManager.getApplication().getService(RemoteDriverHostService::class.java)?.companions
  }
}
