// Stand-in for the remote-development launcher's context of a deployment to a host.
package com.jetbrains.gateway.ssh

interface HostDeployContext<T> {
  var deployData: HostDeployInputs<T>?
  val hostAccessor: HighLevelHostAccessor?
  val remoteProjectPath: String?
}
