/*
 * Project service that hands out an API gateway client. It builds a fresh client per call, or,
 * when the reusable-client registry flag is set, returns a shared client that is replaced every
 * five minutes. The shared client lives in a lazy Deferred, and a background loop on the service
 * scope swaps it out. get awaits whichever Deferred is current, under a mutex.
 */
package com.intellij.ml.llm.completion.impl

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient

import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Service(Service.Level.PROJECT)
class GrazieClientHolder(private val project: Project, private val scope: CoroutineScope) {
  private var client: Deferred<SuspendableAPIGatewayClient> = initializeClient()
  private val mutex = Mutex()

  init {
    scope.launch {
      while (isActive) {
        delay(5.minutes)
        try {
          initializeClient()
        }
        catch (_: Throwable) {
          // a failed refresh is retried on the next cycle
        }
      }
    }
  }

  private fun initializeClient(): Deferred<SuspendableAPIGatewayClient> {
    // Lazy start means no client is built until a get call awaits this Deferred, so a replacement
    // that is never used costs nothing.
    client = scope.async(start = CoroutineStart.LAZY) {
      GrazieApiClientImpl.grazieClient(project, true, true)
    }
    return client
  }

  suspend fun get(): SuspendableAPIGatewayClient {
    if (!Registry.`is`("completion.cloud.use.reusableClient")) {
      return GrazieApiClientImpl.grazieClient(project, true, true)
    }
    return mutex.withLock {
      client.await()
    }
  }

  companion object {
    fun getInstance(project: Project): GrazieClientHolder = project.service()
  }
}
