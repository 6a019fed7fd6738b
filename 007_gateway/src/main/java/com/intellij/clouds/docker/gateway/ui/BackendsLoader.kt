/*
 * Lists the backends stored on a Docker agent's devcontainers shared volume and shows them as
 * checkboxes. The volume is read by running SCRIPT with sh inside a helper-image container. The
 * output is parsed into entries keyed by directory, and each checkbox adds or removes its
 * directory in mySelectedBackends. If there is no volume, the output cannot be parsed or it holds
 * no entries, the empty-state message is shown.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.utils.HelperImage
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.util.performCommandOnVolume
import com.intellij.docker.connection.getSshId
import com.intellij.docker.ui.utils.setContent
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

internal suspend fun BackendsSection.loadBackends(agent: DockerAgent) {
  val sharedVolume = DevcontainersSharedVolume.getSharedVolume(agent)
  val backendsInfo = sharedVolume?.let {
    val result = performCommandOnVolume(agent, HelperImage.ExecuteCommandOnVolume.getTag(), sharedVolume, "sh", "-c", SCRIPT)
    if (result.exitCode != 0) {
      BackendsSection.logger.warn("""
                Cannot get backends.
                
                ssh: ${dockerServer.getSshId() != null}
                exit code: ${result.exitCode}
                error: ${result.stdErr.joinToString("\n")}
              """.trimIndent())
      // Throws an IllegalStateException with the stderr lines joined by <br>, so the section's
      // content is left unchanged.
      error(result.stdErr.joinToString("<br>"))
    }

    // Returning null for an empty result sends it down the same empty-state path as a missing
    // volume.
    BackendsSection.backendsInfoFromOutput(result.stdOut.joinToString("\n"))?.ifEmpty {
      return@let null
    }
  }


  if (backendsInfo != null) {
    setContent(
      myWrapper,
      panel {
        for ((dir, backendInfo) in backendsInfo) {
          row {
            checkBox("${backendInfo.name} ${backendInfo.version} (${backendInfo.buildNumber}) " +
                     backendInfo.launch.joinToString(" ") { "(${it.os}/${it.arch})" })
              .bindSelected({ dir in mySelectedBackends },
                            { selected -> if (selected) mySelectedBackends.add(dir) else mySelectedBackends.remove(dir) })

          }
        }
      }
    )
  }
  else {
    setStatus(DockerGatewayBundle.message("ManageDevcontainerBackendsDialog.empty.state"))
  }
}
