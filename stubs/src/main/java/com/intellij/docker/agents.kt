// Stand-in for the container plugin's agent factory: an agent on the connection's client executable (the Podman one
// of a Podman connection, else the Docker one), else the local one.
package com.intellij.docker

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.cli.DockerCliExecutor

fun createAgent(config: DockerCloudConfiguration): DockerAgent =
  DockerAgent((config.contributedData?.get("PodmanConnectionConfigurator.PodmanExecutable") ?: config.dockerExePath)?.ifEmpty { null }
                ?.let { DockerCliExecutor(it) } ?: DockerCliExecutor.createLocal())
