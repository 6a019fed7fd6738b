/*
 * Clones a git repository into a container path as root and reports success as a Boolean.
 */
package com.intellij.clouds.docker.gateway.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import kotlin.coroutines.coroutineContext

/** Clones the sources of [gitData] into [projectPath] of the container; whether the clone succeeded. */
suspend fun cloneSources(container: DockerAgentContainer, server: RemoteServer<DockerCloudConfiguration>, gitData: DevcontainerBuildStrategy.GitData,
                         projectPath: String, project: Project?): Boolean {
  // Branch "dev" becomes --branch dev; with no branch, git clones the remote's default branch.
  val branch = gitData.branch?.let { arrayOf("--branch", it) } ?: emptyArray()
  val result = container.execCommandAsRoot("git", "clone", *branch, gitData.gitUrl, projectPath).await()
  // git writes its progress to stderr. Those lines go to the coroutine's messages printer when one
  // is present, and are dropped otherwise.
  DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.let { printer -> result.stdErr.forEach { printer.printInfo(it) } }
  // A failed clone throws nothing here; the caller only gets false.
  return result.exitCode == 0
}
