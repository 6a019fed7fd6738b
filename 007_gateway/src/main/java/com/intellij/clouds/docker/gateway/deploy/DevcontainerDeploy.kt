/*
 * Drives a Gateway connection to a dev container. It prepares the backend and frontend client,
 * runs the full deploy cycle to get a connection handle, opens the connection frame and closes the
 * welcome UI, records connection statistics, and merges link parameters into the container's
 * config file. performFirstConnection wraps connectToDevcontainer, which builds its handle through
 * the private createConnectionHandle. Every step reads the receiver's deployData, which must be
 * FullySpecified: the direct casts throw otherwise, while createConnectionHandle returns null.
 */
package com.intellij.clouds.docker.gateway.deploy

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext.Gateway
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.GatewayUiUtils
import com.intellij.clouds.docker.gateway.download.useHelperContainerForDownloadBackendIfNecessary
import com.intellij.clouds.docker.gateway.getEffectiveConfig
import com.intellij.clouds.docker.gateway.statistics.GatewayDevcontainersUsagesCollector
import com.intellij.clouds.docker.gateway.ui.DevcontainerMainIdeWindowManager
import com.intellij.clouds.docker.gateway.utils.ClientTracker
import com.intellij.docker.agent.devcontainers.modifyConfigFile
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.connection.getSshId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.downloader.CodeWithMeClientDownloader
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.util.PlatformUtils
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.connection.GatewayConnectionFrameManager
import com.jetbrains.gateway.ssh.DeployFlowUtil
import com.jetbrains.gateway.ssh.HostDeployInputs.FullySpecified
import com.jetbrains.gateway.ssh.buildNumberWithProductCode
import com.jetbrains.gateway.ssh.connection.HandleConnectionInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Gateway.connectToDevcontainer(): Pair<GatewayConnectionHandle, UnattendedHostStatus> {
  // A null from createConnectionHandle (deploy data not fully specified, or the deploy cycle
  // returning nothing) becomes a RuntimeException, so callers always get a handle or an exception.
  val result = createConnectionHandle(this) ?: throw RuntimeException("Cannot connect to Dev Container")

  // Frame creation and dialog closing touch the UI, so they run on the EDT; the connection frame
  // is created only when the running product is Gateway itself.
  withContext(Dispatchers.EDT) {
    if (PlatformUtils.isGateway()) {
      GatewayConnectionFrameManager.getInstance().create(result.first)
    }
    GatewayUiUtils.closeDialogOrWelcomeScreen()
  }
  return result
}

suspend fun Gateway.storeConnectionParamsInToContainer() {
  val container = devcontainer
                  ?: error("Container should be present in the fully specified DockerDevcontainerDeployContext")
  val deployData = deployData as FullySpecified

  modifyConfigFile(container) { oldConfig ->
    val oldConnectionParams = oldConfig.connectionParams ?: emptyMap()
    val newConnectionParams = deployData.deployTarget.gtwLinkParameters
    // Map addition keeps stored parameters but lets new ones replace equal keys, e.g. old {a=1,
    // b=2} plus new {b=3} gives {a=1, b=3}.
    oldConfig.copy(connectionParams = oldConnectionParams + newConnectionParams)
  }
}


suspend fun Gateway.performFirstConnection(): Pair<GatewayConnectionHandle, UnattendedHostStatus>  {
  // Computed before connecting so both the success and the failure statistic report whether the
  // effective config uses SSH.
  val sshUsed = getEffectiveConfig().getSshId() != null
  // A failure is recorded with its exception class and then rethrown by getOrThrow, so statistics
  // never swallow the error.
  return safeCatching {
    connectToDevcontainer()
  }.onFailure {
    GatewayDevcontainersUsagesCollector.onConnection(sshUsed, true, it::class.java)
  }.onSuccess {
    GatewayDevcontainersUsagesCollector.onConnection(sshUsed, true, null)
  }.getOrThrow()
}

private suspend fun createConnectionHandle(context: Gateway) : Pair<GatewayConnectionHandle, UnattendedHostStatus>? {
  // Nested under the eternal lifetime, it lives until terminated in the clientClosed handler
  // below, which releases the connection.
  val connectionLifetime = Lifetime.eternal.createNested()
  val hostDeployInputs =
    context.deployData as? FullySpecified ?: return null
  val connectionHandleAndCheck = DeployFlowUtil.fullDeployCycle(connectionLifetime,
                                                                hostDeployInputs) ?: return null
  val clientHandle = connectionHandleAndCheck.first
  val container = context.devcontainer ?: error("Container should be present in the fully specified DockerDevcontainerDeployContext")
  ClientTracker.getInstance().registerClient(clientHandle)
  if (DevcontainerMainIdeWindowManager.isEnabled()) {
    DevcontainerMainIdeWindowManager.getInstance(context)?.onClientStart(clientHandle)
  }
  // The subscription uses the eternal lifetime, so it stays active after this function returns;
  // termination is launched as a coroutine from the callback.
  clientHandle.clientClosed.advise(Lifetime.eternal) {
    // release the connection once the client has been closed
    Lifetime.eternal.launch {
      connectionLifetime.terminate()
    }
  }
  // Wraps the client handle in a connection handle with a fixed title that hides to tray on start;
  // the same unattended host status is returned next to it.
  val handle = HandleConnectionInfo(object :
                                      GatewayConnectionHandle(
                                        clientHandle) {
                                      override fun getTitle(): String =
                                        DockerGatewayBundle.message("DockerGatewayConnectionProvider.gateway.to.devcontainer")
                                      override fun hideToTrayOnStart(): Boolean = true
                                    },
                                    context,
                                    unattendedHostStatus = connectionHandleAndCheck.second).handle
  return Pair(handle, connectionHandleAndCheck.second)
}

suspend fun Gateway.prepareBackendAndClient(progress: ProgressIndicator) {
  // The helper-container step always runs, while the frontend download happens only when the
  // deploy target's IDE info yields a build number with product code.
  useHelperContainerForDownloadBackendIfNecessary(progress)
  val deployData = deployData as FullySpecified
  val buildNumber = deployData.deployTarget.ideInfo?.buildNumberWithProductCode
  if (buildNumber != null) {
    CodeWithMeClientDownloader.downloadFrontend(buildNumber, progress)
  }
}
