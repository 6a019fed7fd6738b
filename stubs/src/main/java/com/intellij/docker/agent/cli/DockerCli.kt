// Stand-in for the container plugin's container client: commands run in a container through the command-line client.
package com.intellij.docker.agent.cli

import com.intellij.docker.cli.CliExecutor

class DockerCli(val executor: CliExecutor) {
  class Execution(val process: Process)

  fun execInContainer(containerId: String, command: List<String>, user: String? = null): Execution =
    Execution(executor.start(listOf("exec", "-i") + (user?.let { listOf("-u", it) } ?: emptyList()) + containerId + command))
}
