package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import java.util.UUID

/**
 * Starts the container of a devcontainer.json's image, labelled with a new devcontainer id and the folder it was
 * built from; that folder is mounted on the workspace folder.
 */
class DevcontainerFromModelBuilder private constructor(private val config: DevcontainerBuildStrategy.Config) {
  suspend fun buildDevcontainer(agent: DockerAgent, workingDir: String, pathMapper: DockerAgentPathMapper): Devcontainer {
    val model = config.devcontainerJsonModel
    val image = model.image ?: throw IllegalArgumentException("devcontainer.json names no image")
    // A UUID with its dashes removed, cut to 16 hex digits, e.g. 3f2a9c0e1b7d4e5a.
    val id = UUID.randomUUID().toString().replace("-", "").take(16)
    // The working dir in the agent's terms, which the volume mount needs.
    val localFolder = pathMapper.convertToRemote(workingDir)
    // Throws if devcontainer.json names no workspaceFolder.
    val workspaceFolder = model.workspaceFolder!!
    val containerId = agent.run("run", "-d", "--label", "${Devcontainer.ID_LABEL}=$id", "--label", "devcontainer.local_folder=$localFolder",
                                "--label", "devcontainer.workspace_folder=$workspaceFolder", "-v", "$localFolder:$workspaceFolder", image).trim()
    // docker run -d prints the new container's id, hence the trim.
    return Devcontainer(agent.inspect(containerId))
  }

  companion object {
    fun createFor(config: DevcontainerBuildStrategy.Config, strategy: DevcontainerBuildStrategy): DevcontainerFromModelBuilder =
      DevcontainerFromModelBuilder(config)
  }
}
