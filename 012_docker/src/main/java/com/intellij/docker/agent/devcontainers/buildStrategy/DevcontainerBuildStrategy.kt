package com.intellij.docker.agent.devcontainers.buildStrategy

/**
 * How a devcontainer gets its sources; [gitConfig] holds the local git options offered to the container.
 */
abstract class DevcontainerBuildStrategy {
  open val gitConfig: Map<String, String> = emptyMap()

  data class GitData(val gitUrl: String, val branch: String? = null)

  data class LocalBuildData(val modelPath: String, val sourcesPath: String)
}
