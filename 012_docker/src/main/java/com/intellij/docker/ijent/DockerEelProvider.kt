/*
 * Maps paths of the form /docker-<id> or /docker-devcontainer-<id> to containers on the local
 * Docker server and exposes each one as an eel file system. tryInitialize resolves the container,
 * starts it if it is stopped, obtains its IJent API, and registers an NIO file system rooted at
 * the container's path. It also schedules deregistration for when IJent exits. computeEelRootPath
 * builds the same path shape that getContainerByPath parses, so the two must stay in step.
 */
package com.intellij.docker.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.getDevcontainerId
import com.intellij.docker.agent.getShortedId
import com.intellij.docker.agent.shortedId
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.utils.awaitOnIO
import com.intellij.execution.ijent.nio.registerIjentNioFs
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Key
import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.provider.EelNioBridgeService
import com.intellij.platform.eel.provider.EelProvider
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.getApplication
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus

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
    val container = getContainerByPath(path, localDockerServer)

    // Only an explicit false triggers a start. When the info is null, initialization goes on
    // without starting the container.
    if (container.info?.isRunning == false) {
      awaitOnIO(container.startContainer())
    }
    val ijentApi = DockerIjentDeployingStrategy.getOrCreateIjentApi(container, localDockerServer)

    val coroutineScope = DockerMainCoroutineScopeHolder.getInstance().scope
    // This runs in the background, so tryInitialize returns without waiting. When the IJent
    // process exits, its descriptor is removed from the NIO bridge.
    coroutineScope.launch {
      ijentApi.waitUntilExit()
      EelNioBridgeService.getInstance().deregister(ijentApi.descriptor)
    }

    // The root is the same /docker-… path that the lookup accepts, so paths under it resolve to
    // this container. The label prefix uses the short container id.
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

@ApiStatus.Internal
const val DOCKER_PATH_PREFIX = "/docker-"
const val DEVCONTAINER_PATH_PREFIX = "/docker-devcontainer-"

internal val AGENT_KEY = Key.create<DockerAgent>("com.intellij.docker.agent")

fun DockerAgentContainer.computeEelRootPath(): String {
  // Example: a plain container with short id abc123 gets "/docker-abc123". A devcontainer gets
  // "/docker-devcontainer-" followed by its devcontainer id.
  val path = when (val devcontainer = Devcontainer.asDevcontainer(this)) {
    null -> "$DOCKER_PATH_PREFIX${getShortedId()}"
    else -> "$DEVCONTAINER_PATH_PREFIX${devcontainer.getDevcontainerId()}"
  }
  return path
}

@ApiStatus.Internal
suspend fun RemoteServer<DockerCloudConfiguration>.getEelApi(container: DockerAgentContainer): EelApi? {
  return DockerIjentDeployingStrategy.getOrCreateIjentApi(container = container, config = this)
}

// Finds the container whose (devcontainer) id starts with the id segment encoded in the path.
internal suspend fun getContainerByPath(path: String, server: RemoteServer<DockerCloudConfiguration>): DockerAgentContainer {
  // The precondition throws IllegalStateException for any path outside the Docker prefix.
  check(path.startsWith(DOCKER_PATH_PREFIX))
  val dockerEelProviderService = getApplication().service<DockerEelProviderService>()
  val dockerAgent = dockerEelProviderService.getOrCreateAgent(server.configuration)
  // Trace for "/docker-abc/x": removing the prefix gives "abc/x", and substringBefore("/") gives
  // "abc". The first container whose id starts with "abc" is chosen, so a short prefix can match
  // several containers, and list order decides which one wins.
  val dockerAgentContainer = dockerAgent.obtainContainers().getOrThrow().firstOrNull {
    val devcontainer = Devcontainer.asDevcontainer(it)
    if (devcontainer != null) {
      // The devcontainer prefix also begins with "/docker-", so devcontainers match only paths
      // that carry the longer prefix.
      path.startsWith(DEVCONTAINER_PATH_PREFIX) &&
      devcontainer.getDevcontainerId().startsWith(path.removePrefix(DEVCONTAINER_PATH_PREFIX).substringBefore("/"))
    }
    else {
      it.containerId.startsWith(path.removePrefix(DOCKER_PATH_PREFIX).substringBefore("/"))
    }
  }
  // When nothing matches, this throws IllegalStateException with the full path in the message.
  return checkNotNull(dockerAgentContainer) { "Container with prefix id $path not found" }
}
