package com.intellij.docker.agent.devcontainers.buildStrategy

/**
 * Sources cloned from [gitData]; the local git options in [gitConfig] are set up in the container.
 */
open class BuildDevcontainerWithSourcesFromGit(
  val gitData: DevcontainerBuildStrategy.GitData,
  override val gitConfig: Map<String, String>,
) : DevcontainerBuildStrategy()
