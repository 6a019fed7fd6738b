/*
 * Clones a git repository into a named Docker volume by running a helper container with that
 * volume mounted, picking the helper image from the repository URL scheme and the OpenSSH version.
 * The volume is created first, then the clone check runs inside the container. On an exception or
 * a false result the volume is removed; otherwise it is looked up and returned.
 */
package com.intellij.clouds.docker.gateway.git

import com.github.dockerjava.api.model.HostConfig
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.utils.HelperImage
import com.intellij.clouds.docker.gateway.utils.getOpenSshVersion
import com.intellij.clouds.docker.gateway.utils.withHelperContainer
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.buildStrategy.hasHttpGitUrl
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.findVolumeByName
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.agent.util.toClientMount
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.remoteServer.configuration.RemoteServer
import org.jetbrains.annotations.ApiStatus
import kotlin.coroutines.coroutineContext

@ApiStatus.Internal
suspend fun DockerAgent.gitCloneUsingHelperContainer(
  server: RemoteServer<DockerCloudConfiguration>,
  volumeName: String,
  project: Project?,
  gitData: DevcontainerBuildStrategy.GitData,
): DockerAgentVolume? {
  DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.printInfo(DockerGatewayBundle.message("GitCloneHelper.preparing"))
  val helper = getHelperFor(gitData)
  val imageTag = helper.tag
  GitCloneHelper.logger.info("Clone repo using helper container... $imageTag")
  // Mount point of the sources volume inside the helper container
  val projectPath = "/tmp/606df5aa-0f0d-4dc4-8f2d-92602cd4a414"

  // The name returned by the create call, not the requested one, is what gets mounted, removed or
  // looked up later.
  val sourcesVolumeName = dockerClient.createVolumeCmd().withName(volumeName).execOnIO().name

  val configurator: HostConfig.() -> Unit = {
    withMounts(listOf(DockerMount(sourcesVolumeName, projectPath, "volume").toClientMount()))
  }
  val isClonedResult = safeCatching {
    withHelperContainer(helper, configurator) {
      gitData.isClonedCheck(projectPath, server, project)
    }
  }
  // Removes the volume when the container step threw, so getOrThrow on the next line rethrows
  // without leaving an orphan volume behind.
  isClonedResult.exceptionOrNull()?.let {
    dockerClient.removeVolumeCmd(sourcesVolumeName).execOnIO()
  }
  val isCloned = isClonedResult.getOrThrow()
  // A false check result drops the volume and returns null to tell the caller nothing usable was
  // cloned.
  if (!isCloned) {
    dockerClient.removeVolumeCmd(sourcesVolumeName).execOnIO()
    return null
  }
  else {
    return findVolumeByName(sourcesVolumeName!!)
           ?: throw IllegalStateException("Cannot find volume: $sourcesVolumeName")
  }
}

/**
 * HTTP git URLs always get GitClone. Otherwise GitCloneLegacy is chosen only when the OpenSSH
 * version reads successfully and is not above 8.8.0; for example, 8.8.0 or 7.4 gives legacy and
 * 9.0 gives GitClone. A failed read warns, logs an error and falls back to GitClone.
 */
private suspend fun getHelperFor(gitData: DevcontainerBuildStrategy.GitData): HelperImage {
  fun isOldGoodOpenSsh(version: Version) =
    version > Version(8, 8, 0)

  val printer = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)

  return when {
    gitData.hasHttpGitUrl() -> HelperImage.GitClone

    else -> {
      safeCatching { getOpenSshVersion() }
        .onFailure {
          printer?.printWarning(it.message ?: "Unknown")
          GitCloneHelper.logger.error(it)
        }
        .getOrNull()
        ?.takeUnless(::isOldGoodOpenSsh)
        ?.let { version ->
          val legacyHelper = HelperImage.GitCloneLegacy
          printer?.printWarning(DockerGatewayBundle.message("GitCloneHelper.legacy.image.tag.warning", legacyHelper.tag, version))
          legacyHelper
        } ?: HelperImage.GitClone
    }
  }
}
