package com.intellij.docker.agent.devcontainers.buildStrategy

import java.nio.file.Path

/**
 * Git sources whose devcontainer.json was fetched into [tempDir] first.
 */
class BuildDevcontainerFromRemoteDataWithSourcesFromGit(
  gitData: DevcontainerBuildStrategy.GitData,
  gitConfig: Map<String, String>,
  val tempDir: Path,
) : BuildDevcontainerWithSourcesFromGit(gitData, gitConfig)
