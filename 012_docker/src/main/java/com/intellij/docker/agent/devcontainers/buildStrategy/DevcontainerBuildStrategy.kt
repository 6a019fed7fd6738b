package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel

/**
 * How a devcontainer gets its sources; [gitConfig] holds the local git options offered to the container.
 */
abstract class DevcontainerBuildStrategy {
  open val gitConfig: Map<String, String> = emptyMap()

  /** The devcontainer.json a build starts from. */
  class Config(val devcontainerJsonModel: DevcontainerJsonModel)

  class BuildContext(val config: Config, val workingDir: String)

  data class GitData(val gitUrl: String, val branch: String? = null)

  data class LocalBuildData(val modelPath: String, val sourcesPath: String)
}
