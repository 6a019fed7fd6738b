// Stand-in for the container plugin's agent factory: an agent on the configuration's client executable, else the local one.
package com.intellij.docker

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.cli.DockerCliExecutor

fun createAgent(config: DockerCloudConfiguration): DockerAgent =
  DockerAgent(config.dockerExePath?.ifEmpty { null }?.let { DockerCliExecutor(it) } ?: DockerCliExecutor.createLocal())
