// Stand-in for the container plugin's commands run in a container, as root or as a user, and their awaited results.
package com.intellij.docker.agent.remote

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.cli.CliExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun DockerAgentContainer.execCommand(command: Array<String>, user: String? = null): RemoteExecution =
  RemoteExecution(agent.cliFacade.docker().execInContainer(containerId, command.toList(), user).process)

fun DockerAgentContainer.execCommandAsRoot(vararg command: String): RemoteExecution = execCommand(arrayOf(*command), "0")

suspend fun RemoteExecution.await(): ProcessResult = withContext(Dispatchers.IO) { CliExecutor.result(process) }

suspend fun RemoteExecution.awaitAndThrowExceptionOnError(): ProcessResult =
  await().also { check(it.exitCode == 0) { "Command failed (${it.exitCode}): ${it.stdErr.joinToString("\n")}" } }
