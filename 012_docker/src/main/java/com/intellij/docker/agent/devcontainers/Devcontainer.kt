package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentContainer
import org.slf4j.LoggerFactory

internal val logger = LoggerFactory.getLogger("com.intellij.docker.agent.devcontainers")

/**
 * A container built from a devcontainer.json; it carries its devcontainer id as a label.
 */
class Devcontainer(val agentContainer: DockerAgentContainer) {
  companion object {
    const val ID_LABEL = "devcontainer.id"

    /**
     * Returns null for a container with no info or no id label.
     */
    fun asDevcontainer(container: DockerAgentContainer): Devcontainer? =
      container.info?.labels?.get(ID_LABEL)?.let { Devcontainer(container) }
  }
}

/**
 * Throws if the info or the label is missing. asDevcontainer checks both when it creates one.
 */
fun Devcontainer.getDevcontainerId(): String = agentContainer.info!!.labels.getValue(Devcontainer.ID_LABEL)
