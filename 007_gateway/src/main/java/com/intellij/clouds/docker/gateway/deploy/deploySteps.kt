package com.intellij.clouds.docker.gateway.deploy

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Where a backend of a product lies in a devcontainer. */
private fun backendPath(productCode: String) = "/.jbdevcontainer/backends/$productCode/bin/remote-dev-server.sh"

/** Makes the deploy data fully specified for the preselected IDE, installed at its backend path in the devcontainer. */
suspend fun resolvePreselectedIde(context: DevcontainerDeployContext.Gateway, hostAccessor: DockerHighLevelHostAccessor) {
  // Without a preselected IDE this fails at once, before anything runs in the container.
  val ide = context.preselectedIde ?: error("No IDE preselected")
  val idePath = backendPath(ide.productCode)
  // The backend must answer `--version` with exit code 0. Its output is the build number, e.g.
  // "243.1\n".
  val (code, version) = hostAccessor.runCommand(idePath, "--version")
  check(code == 0) { "No ${ide.name} backend in the Dev Container: $version" }
  // The output is trimmed, so "243.1\n" is passed on as ideBuildNumber "243.1".
  val target = DeployTargetInfo.fromGtwLinkParameters(mapOf("idePath" to idePath, "ideProductCode" to ide.productCode, "ideBuildNumber" to version.trim()), true)!!
  // Deploy data must already be WithDeployedWorker; any other kind throws here. The worker is
  // carried into the fully specified data.
  val worker = context.deployData as HostDeployInputs.WithDeployedWorker
  context.deployData = HostDeployInputs.FullySpecified(context.remoteProjectPath ?: error("No project path"), target, worker)
}

/** A deployment that took long is announced before the client connects (the user may have turned away); then [connect]. */
suspend fun createConnectionNotificationIfNeededOrConnect(project: Project, title: String, timeToDeploy: Duration, connect: suspend () -> Unit) {
  // The bound is inclusive: a deployment of exactly 30 seconds is announced.
  if (timeToDeploy >= 30.seconds) {
    Notification("Dev Containers", DockerGatewayBundle.message("DevcontainerConnection.long.deploy", title, timeToDeploy), NotificationType.INFORMATION).notify(project)
  }
  // Connects whether or not the notice was shown, always after it.
  connect()
}
