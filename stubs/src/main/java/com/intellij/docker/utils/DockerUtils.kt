// Stand-in for the container plugin's helpers: the connection to the local daemon, made once.
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager

object DockerUtils {
  @Suppress("UNCHECKED_CAST")
  fun getOrCreateDockerLocalServer(): RemoteServer<DockerCloudConfiguration> = synchronized(this) {
    val manager = RemoteServersManager.getInstance()
    manager.getServers(DockerCloudType.getInstance()).firstOrNull() as RemoteServer<DockerCloudConfiguration>?
    ?: manager.createServer(DockerCloudType.getInstance(), "Docker").also { manager.addServer(it) }
  }
}
