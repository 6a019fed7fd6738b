// Stand-in for the remote-development launcher's inputs of a deployment, from host info to a fully specified target.
package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo

sealed class HostDeployInputs<out T> {
  /** A host reached through [hostInfo]. */
  class WithHostInfo(val hostInfo: HighLevelHostAccessor) : HostDeployInputs<Nothing>()

  open class WithDeployedWorker<out T>(val hostAccessor: HighLevelHostAccessor, val withHostInfo: WithHostInfo) : HostDeployInputs<T>()

  /** A deployed worker with the project path and the target to deploy on it. */
  class FullySpecified<out T>(val remoteProjectPath: String, val deployTarget: DeployTargetInfo, worker: WithDeployedWorker<T>)
    : WithDeployedWorker<T>(worker.hostAccessor, worker.withHostInfo)
}
