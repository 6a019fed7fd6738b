/*
 * Builds devcontainer Git data whose clone check runs inside a helper container instead of on the
 * host. The check finds the helper container in the calling coroutine's context, creates the
 * project directory there as root, and then delegates the clone to cloneSources. It must therefore
 * run in a coroutine that carries a HelperContainer element, and it needs a non-null project.
 */
package com.intellij.clouds.docker.gateway.git

import com.intellij.clouds.docker.gateway.ijent.cloneSources
import com.intellij.clouds.docker.gateway.utils.HelperContainer
import kotlin.coroutines.coroutineContext
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer

/** Git data whose clone check clones the sources in the helper container. */
fun gitDataClonedInHelper(gitUrl: String, branch: String? = null): DevcontainerBuildStrategy.GitData {
  // The check lambda passes gitData into the clone itself, so the variable is declared first and
  // assigned here; the lambda runs only later, after the assignment.
  lateinit var gitData: DevcontainerBuildStrategy.GitData
  gitData = DevcontainerBuildStrategy.GitData(gitUrl, branch) { projectPath, server, project ->
    val helper = coroutineContext[HelperContainer]?.container ?: error("Not in a helper container")
    cloneSourcesInHelper(helper, projectPath, server, gitData, project ?: error("No project to clone for"))
  }
  return gitData
}

private suspend fun cloneSourcesInHelper(helperContainer: DockerAgentContainer,
                                         projectPath: String,
                                         server: RemoteServer<DockerCloudConfiguration>,
                                         gitData: DevcontainerBuildStrategy.GitData,
                                         project: Project): Boolean {
  // Creates the target path and any missing parents before cloning, and throws if mkdir exits with
  // an error.
  helperContainer
    .execCommandAsRoot("mkdir", "-p", projectPath)
    .awaitAndThrowExceptionOnError()
  return cloneSources(helperContainer, server, gitData, projectPath, project)
}
