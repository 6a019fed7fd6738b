// Stand-in for the container plugin's server type of container-daemon connections.
package com.intellij.docker

import com.intellij.remoteServer.ServerType
import javax.swing.Icon

class DockerCloudType private constructor() : ServerType<DockerCloudConfiguration>("docker") {
  override val presentableName: String = "Docker"
  override val icon: Icon get() = DockerIcons.Docker
  override val helpTopic: String = "reference.settings.docker"

  override fun createDefaultConfiguration(): DockerCloudConfiguration = DockerCloudConfiguration()

  companion object {
    private val instance = DockerCloudType()

    @JvmStatic
    fun getInstance(): DockerCloudType = instance
  }
}
