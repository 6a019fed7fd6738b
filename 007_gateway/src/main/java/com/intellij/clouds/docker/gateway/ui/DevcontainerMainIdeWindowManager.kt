/*
 * Hands out one manager per deploy context from a shared concurrent map. Each manager remembers
 * the client started for its context.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the IDE window of a devcontainer's project in step with its client: one manager a context.
 */
class DevcontainerMainIdeWindowManager private constructor(val context: DevcontainerDeployContext) {
  /**
   * Null until onClientStart runs; only this class sets it.
   */
  var client: ThinClientHandle? = null
    private set

  fun onClientStart(handle: ThinClientHandle) {
    client = handle
  }

  companion object {
    private val managers = ConcurrentHashMap<DevcontainerDeployContext, DevcontainerMainIdeWindowManager>()

    fun isEnabled(): Boolean = Registry.`is`("devcontainers.main.ide.window.manager")

    /**
     * Two racing first calls may both construct a manager, but both get back the single stored
     * one. The result is never null.
     */
    fun getInstance(context: DevcontainerDeployContext): DevcontainerMainIdeWindowManager? = managers.getOrPut(context) { DevcontainerMainIdeWindowManager(context) }
  }
}
