/*
 * Reads the user's global git settings by running the local git with "config --global -l" and
 * parsing its output into a key-to-value map. A registry flag gates the work; when the flag is
 * off, the result is an empty map.
 */
package com.intellij.clouds.docker.gateway.git

import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.utils.tryFindExePath
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.processTools.getResultStdout
import com.intellij.openapi.util.registry.Registry
import java.nio.charset.StandardCharsets

object GitConfigHelper {
  val isEnabled: Boolean get() = Registry.`is`("devcontainers.copy.git.config.options")

  suspend fun getGlobalGitConfig(): Map<String, String> {
    if (!isEnabled) {
      return emptyMap()
    }

    val gitExePath = tryFindExePath("git", false, ::CliExecutor)
    val gitConfigProcess = GeneralCommandLine(gitExePath, "config", "--global", "-l").createProcess()

    // A failed run also gives an empty map. In the parsing below, lines without '=' are dropped,
    // and a repeated key keeps its last value, so "a=1" then "a=2" maps a to "2".
    val stdout = gitConfigProcess.getResultStdout().getOrNull()?.let { String(it, StandardCharsets.UTF_8) } ?: return emptyMap()
    // each line is "key=value"; the value itself may contain '='
    return stdout.lines().asSequence()
      .map { it.split("=", limit = 2) }
      .filter { it.size > 1 }
      .associate { it[0] to it[1] }
  }
}
