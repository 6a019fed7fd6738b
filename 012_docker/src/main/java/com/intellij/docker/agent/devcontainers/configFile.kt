package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommandAsRoot

/** The workspace folder of the devcontainer, as its build labelled it. */
val Devcontainer.workspacePath: String
  get() = agentContainer.info?.labels?.get("devcontainer.workspace_folder") ?: "/workspaces"

/** The devcontainer.json uploaded into the devcontainer. */
suspend fun Devcontainer.readConfigFile(): DevcontainerJsonModel {
  // Read as root, whatever the container's default user is.
  val result = agentContainer.execCommandAsRoot("cat", DevcontainerPaths.CONFIG_FILE).await()
  // Throws IllegalStateException when the file is missing or unreadable, for example before
  // uploadConfigFile has run.
  check(result.exitCode == 0) { "No config file in ${agentContainer.containerId}: ${result.stdErr.joinToString("\n")}" }
  // The output lines are joined back with "\n" before parsing.
  return DevcontainerJsonModel.fromString(result.stdOut.joinToString("\n"))
}

/** The connection parameters stored in the uploaded devcontainer.json. */
suspend fun Devcontainer.getConnectionParams(): Map<String, Any?>? = readConfigFile().connectionParams

/** Replaces the uploaded devcontainer.json with what [modify] makes of it. */
suspend fun modifyConfigFile(devcontainer: Devcontainer, modify: (DevcontainerJsonModel) -> DevcontainerJsonModel) {
  // The whole file is read and then replaced by modify's result. If reading fails, nothing is
  // written.
  uploadConfigFile(devcontainer, modify(devcontainer.readConfigFile()))
}
