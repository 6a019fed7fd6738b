/*
 * Copies selected git settings into a dev container and, for builds whose sources come from git,
 * hands the repository's .git directory to the container user. The companion's create first finds
 * the git binary in the container and returns null if there is none. setupGit then applies the
 * portable settings before fixing permissions. Every git call goes through execGitCommand, which
 * prints failures to the optional terminal pipe and returns null, while chown and chgrp failures
 * throw.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.messagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import kotlinx.coroutines.future.await
import org.slf4j.LoggerFactory
import kotlin.coroutines.coroutineContext

class DevcontainerGitConfigurator(
  val container: Devcontainer,
  val strategy: DevcontainerBuildStrategy,
  val sources: String,
  val gitCommand: String,
  val user: String?,
  val pipe: DockerTerminalPipe.WithTty?,
) {
  suspend fun setupGit() {
    // Keeps exact matches of portableOptions or keys whose first segment has a wildcard entry,
    // e.g. "alias.co" passes via "alias.*" while "core.editor" is dropped.
    val options = strategy.gitConfig.filter { it.key.isPortable() }

    if (options.isNotEmpty()) {
      setupConfig(options)
    }
    setupGitPermissions()
  }

  /**
   * Sets each of the given options in the global git config of the container
   */
  private suspend fun setupConfig(options: Map<String, String>) {
    pipe?.printInfo(DockerAgentBundle.message("devcontainer.git.updater.setting.global.git.config"))

    options.forEach { option ->
      execGitCommand(arrayOf("config", "--global", option.key, option.value), user)?.let {
        pipe?.println(DockerAgentBundle.message("devcontainer.git.updater.set.global.git.config.0.1", option.key, option.value))
      }
    }
  }

  private suspend fun setupGitPermissions() {
    // ignore non-git strategies
    if (user == null || strategy !is BuildDevcontainerWithSourcesFromGit)
      return

    // A null from a failed rev-parse skips the ownership change and the safe.directory entry.
    val gitDir = findGitRoot() ?: return
    val remoteContainer = container.agentContainer

    // change $CONTAINER_USER to .git/ directory ownership and group
    remoteContainer.execCommandAsRoot(*arrayOf("chown", "-R", user, gitDir)).awaitAndThrowExceptionOnError()
    remoteContainer.execCommandAsRoot(*arrayOf("chgrp", "-R", user, gitDir)).awaitAndThrowExceptionOnError()
    // mark the sources directory as safe for git
    execGitCommand(arrayOf("config", "--global", "--add", "safe.directory", gitDir.removeSuffix("/.git")), user)
    logger.info("Updated permissions for $gitDir directory")
  }

  private suspend fun findGitRoot(): String? =
    execGitCommand(arrayOf("-c", "safe.directory=*", "-C", sources, "rev-parse", "--absolute-git-dir"))?.stdOut?.joinToString("")?.trim()

  /**
   * Executes git command in container, prints it output into terminal in case of error
   */
  private suspend fun execGitCommand(args: Array<String>, user: String? = null): ProcessResult? {
    val remoteContainer = container.agentContainer
    val result = remoteContainer.execCommand(
      arrayOf(gitCommand, *args),
      user = user,
    ).await()
    return if (result.exitCode != 0) {
      pipe?.printError(DockerAgentBundle.message("devcontainer.git.updater.failed.to.execute.0.1.2", gitCommand, result.stdOut.joinToString(), result.stdErr.joinToString()))
      null
    }
    else
      result
  }

  companion object {
    private val logger = LoggerFactory.getLogger(DevcontainerGitConfigurator::class.java)
    private val portableOptions = setOf(
      "user.email",
      "user.name",
      "pull.rebase",
      "alias.*",
    )
    suspend fun create(
      container: Devcontainer,
      strategy: DevcontainerBuildStrategy,
      sources: String,
      user: String?,
    ): DevcontainerGitConfigurator? {
      // Without a messages printer in the coroutine context the pipe is null and all terminal
      // output is skipped.
      val pipe = coroutineContext.messagesPrinter?.asPipe()
      val gitCommand = extractGitCommand(container) ?: return null

      return DevcontainerGitConfigurator(container, strategy, sources, gitCommand, user, pipe)
    }

    private suspend fun extractGitCommand(container: Devcontainer): String? {
      val remoteContainer = container.agentContainer
      val which = remoteContainer.captureExecOutput(arrayOf("which", "git"), tty = false).await()?.toString(Charsets.UTF_8)?.trim() ?: return null

      // Output that does not mention git, such as an empty result when which finds nothing, is
      // treated as git being absent.
      return if (which.contains("git")) which else null
    }
  }

  /**
   * replaceAfter swaps everything after the first dot for "*", so "alias.co.x" becomes "alias.*";
   * a key with no dot stays unchanged.
   */
  private fun String.isPortable(): Boolean = portableOptions.contains(this) || portableOptions.contains(replaceAfter(".", "*"))
}
