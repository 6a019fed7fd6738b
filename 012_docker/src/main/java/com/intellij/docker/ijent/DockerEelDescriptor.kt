/*
 * Identifies a container-backed environment by its path value and container id, and turns it into
 * a live EelApi on demand. upgrade looks up the container by the path against the stored server,
 * then reuses or deploys the IJent API for it.
 */
package com.intellij.docker.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.path.EelPath
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * [upgrade] contains specific implementation for docker.
 *
 * Equality is based on [value] and the container id only.
 */
data class DockerEelDescriptor(
  val value: String,
  private val containerId: String,
  override val operatingSystem: EelPath.OS,
  private val server: RemoteServer<DockerCloudConfiguration>
) : EelDescriptor {
  override suspend fun upgrade(): EelApi {
    // This fails with IllegalStateException when no container on the server matches the path.
    val container = getContainerByPath(value, server) as DockerAgentContainer
    return DockerIjentDeployingStrategy.getOrCreateIjentApi(container, server)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DockerEelDescriptor

    if (value != other.value) return false
    if (containerId != other.containerId) return false

    return true
  }

  /**
   * Hashes only the two fields that equals compares, so equal descriptors always share a hash.
   */
  override fun hashCode(): Int {
    var result = value.hashCode()
    result = 31 * result + containerId.hashCode()
    return result
  }
}
