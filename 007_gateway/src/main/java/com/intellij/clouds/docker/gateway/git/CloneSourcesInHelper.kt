package com.intellij.clouds.docker.gateway.git

import com.intellij.clouds.docker.gateway.ijent.cloneSources
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer

private suspend fun cloneSourcesInHelper(helperContainer: DockerAgentContainer,
                                         projectPath: String,
                                         server: RemoteServer<DockerCloudConfiguration>,
                                         gitData: DevcontainerBuildStrategy.GitData,
                                         project: Project): Boolean {
  // The project directory is created first, as root and with -p so an existing path is not an
  // error; a failed mkdir throws here instead of surfacing later as a clone failure.
  helperContainer
    .execCommandAsRoot(arrayOf("mkdir", "-p", projectPath))
    .awaitAndThrowExceptionOnError()
  // Returns whatever cloneSources reports; this function adds no result of its own.
  return cloneSources(helperContainer, server, gitData, projectPath, project)
}
