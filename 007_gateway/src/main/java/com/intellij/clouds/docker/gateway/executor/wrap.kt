package com.intellij.clouds.docker.gateway.executor

import com.jetbrains.gateway.ssh.HighLevelHostAccessor

/** The executor as the launcher's host accessor. */
fun DevcontainerCommandExecutor.wrap(): HighLevelHostAccessor = object : HighLevelHostAccessor {
  // Output therefore follows execute: stdout lines, then stderr lines.
  override suspend fun runCommand(vararg command: String): Pair<Int, String> = execute(*command)
}
