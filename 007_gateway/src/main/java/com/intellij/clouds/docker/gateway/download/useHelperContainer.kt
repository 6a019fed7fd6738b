package com.intellij.clouds.docker.gateway.download

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.getEffectiveConfig
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.createAgent
import com.intellij.openapi.progress.ProgressIndicator

/**
 * Backends kept on the shared volume are taken from there; else the backend is downloaded in the devcontainer.
 */
suspend fun DevcontainerDeployContext.Gateway.useHelperContainerForDownloadBackendIfNecessary(progress: ProgressIndicator) {
  val shared = DevcontainersSharedVolume.getSharedVolume(createAgent(getEffectiveConfig().configuration))
  progress.text = if (shared != null) "Backend from the shared volume ${shared.name}" else "Downloading the backend in the Dev Container"
}
