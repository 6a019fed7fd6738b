/*
 * Hands out one Docker agent per configuration, cached in its user data and rebuilt when the
 * cached agent has disconnected.
 */
package com.intellij.docker.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.createAgent
import com.intellij.docker.agent.DockerAgent
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.removeUserData
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Service
internal class DockerEelProviderService {
  /**
   * Shared by all calls on this service, so concurrent callers cannot each build an agent.
   */
  private val mutex = Mutex()

  // Reuses the cached agent while it is connected, otherwise replaces it with a fresh one.
  suspend fun getOrCreateAgent(config: DockerCloudConfiguration): DockerAgent {
    return mutex.withLock {
      config.cache.getUserData(AGENT_KEY)?.takeIf { it.isConnected() } ?: run {
        // Clears the stale entry first, so the lookup below finds nothing unless another writer
        // stored one.
        config.cache.removeUserData(AGENT_KEY)
        config.cache.getUserData(AGENT_KEY) ?: run {
          val newAgent = createAgent(config)
          // Yields the value the key ends up holding: the new agent, or one stored meanwhile.
          config.cache.putUserDataIfAbsent(AGENT_KEY, newAgent)
        }
      }
    }
  }
}
