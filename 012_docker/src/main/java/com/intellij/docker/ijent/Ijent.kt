/*
 * Deploys an IJent process into a Docker container, handing the platform deployer a Docker
 * strategy and returning its POSIX result, which may be null.
 */
package com.intellij.docker.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.platform.ijent.IjentDeployer
import com.intellij.platform.ijent.spi.DeployedIjent
import com.intellij.remoteServer.configuration.RemoteServer
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
suspend fun DockerAgentContainer.deployIjent(server: RemoteServer<DockerCloudConfiguration>,
                                             scope: CoroutineScope = DockerMainCoroutineScopeHolder.instance.createChildScope()
): DeployedIjent.Posix? {
  // Labels this IJent by container, e.g. id abc123 gives "Docker abc123".
  val name = "Docker $containerId"
  // Unless a scope is passed, a new child of the main Docker coroutine scope runs the IJent
  // process.
  return IjentDeployer.deploy(
    DockerIjentDeployingStrategy(
      server = server,
      ijentProcessScope = scope,
      ijentLabel = name,
      container = this
    )
  )
}
