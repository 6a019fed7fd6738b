// Stand-in for the container plugin's container of an agent: its ids, what inspecting it told, and starting it.
package com.intellij.docker.agent

import com.github.dockerjava.api.command.InspectContainerResponse
import java.util.concurrent.CompletableFuture

class DockerAgentContainer(val agent: DockerAgent, val containerId: String, val imageId: String, val info: Info?) {
  class Info(val inspection: InspectContainerResponse) {
    val isRunning: Boolean get() = inspection.state?.running == true
    val user: String? get() = inspection.config?.user?.ifEmpty { null }
    val labels: Map<String, String> get() = inspection.config?.labels.orEmpty()
  }

  fun startContainer(): CompletableFuture<Unit> = CompletableFuture.supplyAsync {
    val result = com.intellij.docker.cli.CliExecutor.result(agent.executor.start(listOf("start", containerId)))
    check(result.exitCode == 0) { result.stdErr.joinToString("\n") }
  }

  /** Runs [command] in the container; its whole stdout, or null when it fails. */
  fun captureExecOutput(command: Array<String>, tty: Boolean): CompletableFuture<ByteArray?> = CompletableFuture.supplyAsync {
    val process = agent.cliFacade.docker().execInContainer(containerId, command.toList()).process
    process.outputStream.close()
    val bytes = process.inputStream.readBytes()
    if (process.waitFor() == 0) bytes else null
  }
}
