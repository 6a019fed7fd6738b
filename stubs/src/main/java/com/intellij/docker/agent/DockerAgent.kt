// Stand-in for the container plugin's agent: one connection to a container daemon, here through its command-line client.
package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.cli.CliExecutor
import com.google.gson.Gson
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class DockerAgent(val executor: CliExecutor, val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)) {
  val cliFacade: DockerCliFacade = DockerCliFacade(DockerCli(executor))

  /** The daemon's client, at the setting docker.host. */
  val dockerClient: DockerClient by lazy {
    val config = DefaultDockerClientConfig.createDefaultConfigBuilder().withDockerHost(System.getProperty("docker.host") ?: "unix:///var/run/docker.sock").build()
    DockerClientImpl.getInstance(config, ZerodepDockerHttpClient.Builder().dockerHost(config.dockerHost).build())
  }

  fun isConnected(): Boolean = runCatching { CliExecutor.result(executor.start(listOf("version"))).exitCode == 0 }.getOrDefault(false)

  suspend fun obtainContainers(): Result<List<DockerAgentContainer>> = runCatching {
    executor.run(arrayOf("ps", "-a", "-q")) { it }.mapNotNull { runCatching { inspect(it) }.getOrNull() } // one removed meanwhile is left out
  }

  suspend fun inspect(containerId: String): DockerAgentContainer {
    val json = executor.run(arrayOf("inspect", containerId)) { it.joinToString("\n") }
    val inspection = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
      .readValue(json, Array<InspectContainerResponse>::class.java)[0]
    return DockerAgentContainer(this, inspection.id, inspection.imageId, DockerAgentContainer.Info(inspection))
  }

  suspend fun obtainImages(): Result<List<DockerAgentImage>> = runCatching {
    executor.run(arrayOf("image", "ls", "--format={{json .}}")) { lines -> lines.map { Gson().fromJson(it, DockerAgentImage::class.java) } }
  }

  suspend fun run(vararg args: String): String = withContext(Dispatchers.IO) { executor.run(arrayOf(*args)) { it.joinToString("\n") } }
}
