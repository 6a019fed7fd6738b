/*
 * Makes sure a backend sits on the shared dev-container volume before deployment. It first lists
 * the volume with the volume-command helper image and returns when the listing parses to at least
 * one backend. Otherwise it extracts an archive into the volume inside a helper container, which
 * is removed afterwards.
 */
package com.intellij.clouds.docker.gateway.download

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.getEffectiveConfig
import com.intellij.clouds.docker.gateway.ui.BackendsSection
import com.intellij.clouds.docker.gateway.ui.SCRIPT
import com.intellij.clouds.docker.gateway.utils.HelperImage
import com.intellij.clouds.docker.gateway.utils.withHelperContainer
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.performCommandOnVolume
import com.intellij.docker.agent.util.toClientMount
import com.intellij.docker.createAgent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.registry.Registry
import java.nio.file.InvalidPathException
import java.nio.file.Path

/**
 * Backends kept on the shared volume are taken from there; else the backend archive is fetched onto the shared volume
 * through the helper container, from the location the registry names (a URL, or a file of this machine); with no
 * location, the backend of the devcontainer's image is used.
 */
suspend fun DevcontainerDeployContext.Gateway.useHelperContainerForDownloadBackendIfNecessary(progress: ProgressIndicator) {
  val agent = createAgent(getEffectiveConfig().configuration)
  val shared = DevcontainersSharedVolume.getSharedVolume(agent)
  val listing = shared?.let { performCommandOnVolume(agent, HelperImage.ExecuteCommandOnVolume.tag, it, "sh", "-c", SCRIPT).stdOut.joinToString("\n") }
  // With no shared volume the listing is null, becomes "" and parses to an empty map; unparsable
  // output gives null. In both cases the code goes on to fetch.
  if (!BackendsSection.backendsInfoFromOutput(listing.orEmpty()).isNullOrEmpty()) {
    progress.text = "Backend from the shared volume ${shared!!.name}"
    return
  }
  // An empty registry value returns from the whole function, and nothing is fetched.
  val location = Registry.stringValue("devcontainers.backend.download.location").ifEmpty { return }
  progress.text = "Downloading the backend in the Dev Container"
  val volume = agent.dockerClient.createVolumeCmd().withName(DevcontainersSharedVolume.NAME).execOnIO().name
  val archive = (try { Path.of(location) } catch (e: InvalidPathException) { null })?.takeIf { it.isAbsolute }
  // For /home/u/b.tar.gz, /home/u is bound at /download, so the script sees /download/b.tar.gz.
  val mounts = listOfNotNull(DockerMount(volume, "/volume", "volume"), archive?.let { DockerMount(it.parent.toString(), "/download", "bind") })
  val result = agent.withHelperContainer(HelperImage.ExecuteCommandOnVolume, { withMounts(mounts.map { it.toClientMount() }) }) {
    // After the script, "sh" is $0, the location is $1 and the archive path is $2; $2 is empty for
    // a URL, which makes the script use curl.
    execCommand(arrayOf("sh", "-c", "cd /volume && if [ -n \"$2\" ]; then tar -xzf \"$2\"; else curl -fsS -o /tmp/backend.tar.gz \"$1\" && tar -xzf /tmp/backend.tar.gz; fi",
                        "sh", location, archive?.let { "/download/${it.fileName}" } ?: "")).await()
  }
  check(result.exitCode == 0) { "Cannot fetch the backend from $location: ${result.stdErr.joinToString(" ")}" }
}
