package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot

/**
 * Where a devcontainer keeps its own files: the uploaded devcontainer.json, data and logs.
 */
object DevcontainerPaths {
  const val ROOT = "/.jbdevcontainer"
  const val CONFIG_FILE = "$ROOT/config/devcontainer.json"

  suspend fun createDefaultDevcontainerDirs(devcontainer: Devcontainer) {
    // With -p, directories that already exist are fine. It runs as root because the folder sits at
    // the filesystem top.
    devcontainer.agentContainer.execCommandAsRoot("mkdir", "-p", "$ROOT/config", "$ROOT/data", "$ROOT/logs").awaitAndThrowExceptionOnError()
  }
}
