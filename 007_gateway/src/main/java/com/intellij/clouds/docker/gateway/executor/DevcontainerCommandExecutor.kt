/*
 * Runs a command in the devcontainer's agent container and returns its exit code together with its
 * output.
 */
package com.intellij.clouds.docker.gateway.executor

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Runs commands in a devcontainer.
 */
class DevcontainerCommandExecutor(val devcontainer: Devcontainer, val server: RemoteServer<DockerCloudConfiguration>) {
  val container: DockerAgentContainer get() = devcontainer.agentContainer

  /**
   * All stdout lines come before all stderr lines, joined by newlines. For example, exit 0 with
   * stdOut ["243.1"] and no stderr gives (0, "243.1").
   */
  suspend fun execute(vararg command: String): Pair<Int, String> =
    container.execCommand(arrayOf(*command)).await().let { it.exitCode to (it.stdOut + it.stdErr).joinToString("\n") }
}
