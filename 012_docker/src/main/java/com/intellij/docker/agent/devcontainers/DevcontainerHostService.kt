package com.intellij.docker.agent.devcontainers

import java.nio.file.Files
import java.nio.file.Path

/**
 * Present when this IDE itself runs inside a devcontainer: its config file stands at the devcontainer path.
 */
class DevcontainerHostService private constructor(val configFile: Path) {
  companion object {
    /**
     * The root defaults to "/". The leading slash of CONFIG_FILE is dropped so that Path.of
     * resolves it under that root.
     */
    fun tryCreateInstance(): DevcontainerHostService? =
      Path.of(System.getProperty("devcontainer.root", "/"), DevcontainerPaths.CONFIG_FILE.removePrefix("/")).takeIf { Files.isRegularFile(it) }?.let(::DevcontainerHostService)
  }
}
