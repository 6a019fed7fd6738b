package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.util.findVolumeByName

/**
 * The volume the devcontainers of a daemon share (the IDE backends downloaded for them).
 */
object DevcontainersSharedVolume {
  /**
   * Looked up by this exact name alone; a volume under any other name is not found.
   */
  const val NAME = "jb_devcontainers_shared_volume"

  /**
   * Null when the daemon has no volume of this name.
   */
  suspend fun getSharedVolume(agent: DockerAgent): DockerAgentVolume? = agent.findVolumeByName(NAME)
}
