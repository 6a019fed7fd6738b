// Stand-in for the container plugin's helpers of the daemon client: commands run off the caller's thread, mounts
// and volumes, a command run on a volume in a container of its own.
package com.intellij.docker.agent.util

import com.github.dockerjava.api.command.SyncDockerCmd
import com.github.dockerjava.api.model.Mount
import com.github.dockerjava.api.model.MountType
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.cli.CliExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> SyncDockerCmd<T>.execOnIO(): T = withContext(Dispatchers.IO) { exec() }

fun DockerMount.toClientMount(): Mount =
  Mount().withSource(source).withTarget(target).withType(if (type == "volume") MountType.VOLUME else MountType.BIND)

suspend fun DockerAgent.findVolumeByName(name: String): DockerAgentVolume? =
  dockerClient.listVolumesCmd().execOnIO().volumes.orEmpty().firstOrNull { it.name == name }?.let { DockerAgentVolume(it.name, it.mountpoint) }

/** Runs [command] in a new container of [imageTag] with [volume] at /volume; the container is removed after. */
suspend fun performCommandOnVolume(agent: DockerAgent, imageTag: String, volume: DockerAgentVolume, vararg command: String): ProcessResult {
  val id = agent.run("run", "-d", "-v", "${volume.name}:/volume", imageTag).trim()
  try {
    return withContext(Dispatchers.IO) { CliExecutor.result(agent.cliFacade.docker().execInContainer(id, listOf("sh", "-c", "cd /volume && exec \"\$@\"", "sh") + command).process) }
  }
  finally {
    agent.run("rm", "-f", id)
  }
}
