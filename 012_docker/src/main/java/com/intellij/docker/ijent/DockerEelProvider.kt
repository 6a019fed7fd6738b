package com.intellij.docker.ijent

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.shortedId
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.utils.awaitOnIO
import com.intellij.execution.ijent.nio.registerIjentNioFs
import com.intellij.platform.eel.provider.EelNioBridgeService
import com.intellij.platform.eel.provider.EelProvider
import com.intellij.platform.ijent.IjentPosixApi
import kotlinx.coroutines.launch

/**
 * [EelProvider] implementation for Docker containers.
 */
private class DockerEelProvider : EelProvider {
  /**
   * [path] example: /docker-cp770z1b70go5/
   */
  override suspend fun tryInitialize(path: String) {
    // not Docker path
    if (!path.startsWith("/docker-")) return

    val localDockerServer = DockerUtils.getOrCreateDockerLocalServer()
    val container = getContainerByPath(path, localDockerServer) as DockerAgentContainer

    // A null info counts as not stopped, so no start is attempted then.
    if (container.info?.isRunning == false) {
      awaitOnIO(container.startContainer())
    }
    val ijentApi = DockerIjentDeployingStrategy.getOrCreateIjentApi(container, localDockerServer) as IjentPosixApi

    val coroutineScope = DockerMainCoroutineScopeHolder.getInstance().scope
    // Removes the descriptor from the bridge once the agent process exits, so later lookups do not
    // reach a dead filesystem.
    coroutineScope.launch {
      ijentApi.waitUntilExit()
      EelNioBridgeService.getInstance().deregister(ijentApi.descriptor)
    }

    // The prefix uses the shortened container id, so each container gets its own filesystem root.
    registerIjentNioFs(
      coroutineScope,
      ijentApi,
      container.computeEelRootPath(),
      prefix = "Docker-${container.shortedId}",
      systemLabel = "docker",
      useVirtualAndLocalFs = false
    )
  }
}
