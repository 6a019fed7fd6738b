package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import java.io.File

/**
 * How a devcontainer gets its sources; [gitConfig] holds the local git options offered to the container.
 */
abstract class DevcontainerBuildStrategy {
  /**
   * Empty unless a strategy supplies options, so strategies without git offer the container none.
   */
  open val gitConfig: Map<String, String> = emptyMap()

  /** The devcontainer.json a build starts from. */
  class Config(val devcontainerJsonModel: DevcontainerJsonModel)

  /** What is built from [workingDir]: [config]'s devcontainer.json, its workspace folder by default /workspaces/<the folder's name>. */
  class BuildContext(config: Config, val workingDir: String) {
    // A set workspace folder is kept. Otherwise workingDir "/tmp/calc" gives "/workspaces/calc". A
    // new Config is made and the passed one is left as it is.
    val config = Config(config.devcontainerJsonModel.run { copy(workspaceFolder = workspaceFolder ?: "/workspaces/${File(workingDir).name}") })
  }

  /** Where the sources come from; [isClonedCheck] clones them in a helper container and tells whether they are there. */
  data class GitData(
    val gitUrl: String,
    val branch: String? = null,
    val isClonedCheck: suspend (projectPath: String, server: RemoteServer<DockerCloudConfiguration>, project: Project?) -> Boolean = { _, _, _ -> false },
  )

  data class LocalBuildData(val modelPath: String, val sourcesPath: String)
}
