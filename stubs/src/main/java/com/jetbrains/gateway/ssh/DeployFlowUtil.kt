// Stand-in for the remote-development launcher's deployment flow: the worker is the host accessor itself (checks
// are run on it when asked); a full cycle starts the IDE of the target on the host and links a client to it.
package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime

object DeployFlowUtil {
  enum class ChecksConfig { NO_CHECKS, ALL_CHECKS }

  /** The host's worker: the accessor of the context's host info, after an `uname` when checks are asked for. */
  suspend fun checkHostAndDeployWorker(indicator: ProgressIndicator, context: HostDeployContext<*>, checks: ChecksConfig): HighLevelHostAccessor? {
    val accessor = (context.deployData as? HostDeployInputs.WithHostInfo)?.hostInfo ?: return null
    indicator.text = "Checking the host"
    if (checks == ChecksConfig.ALL_CHECKS && accessor.runCommand("uname", "-s").first != 0) return null
    return accessor
  }

  /** Starts the target IDE on the host (its idePath with the project path); the client handle and the host status. */
  suspend fun fullDeployCycle(lifetime: Lifetime, inputs: HostDeployInputs.FullySpecified<*>): Pair<ThinClientHandle, UnattendedHostStatus>? {
    val accessor = inputs.hostAccessor
    val idePath = inputs.deployTarget.gtwLinkParameters["idePath"] as? String ?: return null
    val (code, output) = accessor.runCommand(idePath, "status", inputs.remoteProjectPath)
    if (code != 0) return null
    val handle = ThinClientHandle(lifetime.createNested())
    return handle to UnattendedHostStatus(inputs.remoteProjectPath, output.trim())
  }
}
