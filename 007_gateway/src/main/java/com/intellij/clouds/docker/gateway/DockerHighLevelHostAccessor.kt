package com.intellij.clouds.docker.gateway

import com.intellij.clouds.docker.gateway.executor.DevcontainerCommandExecutor
import com.jetbrains.gateway.ssh.HighLevelHostAccessor

/**
 * The host of a devcontainer: commands run in its container through [executor], once [worker] is deployed.
 */
class DockerHighLevelHostAccessor(val executor: DevcontainerCommandExecutor, private val worker: HighLevelHostAccessor) : HighLevelHostAccessor {
  /**
   * Every command goes to executor with its arguments unchanged, and executor's result is returned
   * as it is.
   */
  override suspend fun runCommand(vararg command: String): Pair<Int, String> = executor.execute(*command)
}
