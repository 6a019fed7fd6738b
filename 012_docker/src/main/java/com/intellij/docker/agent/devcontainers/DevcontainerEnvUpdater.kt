/*
 * Makes an existing project .idea directory inside a devcontainer writable for every user, running
 * each command as root and reporting a failed chmod.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter

object DevcontainerEnvUpdater {

  suspend fun elevateDotIdeaWritePermissions(container: Devcontainer, projectPath: String, printer: DockerMessagesPrinter?) {
    val dotIdeaPath = "$projectPath/.idea"
    // test -d exits 0 only for an existing directory, so a missing path or a plain file ends the
    // method without changes.
    val dotIdeaDirExists = container.agentContainer.execCommandAsRoot("test", "-d", dotIdeaPath).await().exitCode == 0

    if (!dotIdeaDirExists) return

    logger.info("Elevating write permissions for $dotIdeaPath")
    val dotIdeaWritePermissionsResult = container.agentContainer.execCommandAsRoot(
      "chmod", "a+w", "-R", dotIdeaPath).await()

    // A nonzero chmod exit is logged; with a printer, a localized error is printed, then chmod's
    // stderr lines joined by newlines.
    if (dotIdeaWritePermissionsResult.exitCode != 0) {
      logger.info("Failed to elevate .idea write permissions, chmod exit code: ${dotIdeaWritePermissionsResult.exitCode}")
      printer?.also {
        it.printError(DockerAgentBundle.message("devcontainer.build.failed.to.change.permissions.to.idea"))
        printer.printError(dotIdeaWritePermissionsResult.stdErr.joinToString(separator = "\n"))
      }
    }
    else {
      logger.info("$dotIdeaPath write permissions were successfully elevated.")
    }
  }
}
