// Stand-in for the container plugin's container runtime: a container of an agent, removed through the agent.
package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgentContainer

class DockerContainerRuntime(val agentContainer: DockerAgentContainer) : DockerRuntime(agentContainer.containerId) {
  override suspend fun delete() {
    agentContainer.agent.run("rm", "-f", agentContainer.containerId)
  }
}
