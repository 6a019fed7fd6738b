/*
 * Sets up a devcontainer for a Gateway deploy context and returns two deferred results: one for
 * the container and one for the first Gateway connection. `build` calls `runUnderDeferredRuntime`
 * with a success callback and a failure callback that settle these promises. Inside its block, the
 * code creates the devcontainer and picks the IDE, either from a preselected value or through a
 * dialog on the EDT. It then prepares the backend and client, stores the connection parameters,
 * and hands off to the connect-or-notify step.
 */
package com.intellij.clouds.docker.gateway.deploy

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.build.createDevcontainerAndFinalizeGatewayContextPreparation
import com.intellij.clouds.docker.gateway.ui.backendSelection.DevcontainerBackendSelectionDialog
import com.intellij.clouds.docker.gateway.ui.stages.DevcontainerLocateRemoteProjectPanel
import com.intellij.clouds.docker.gateway.ui.utils.DevcontainersMultistagePanelDialog
import com.intellij.clouds.docker.gateway.utils.withSpecifiedIde
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.terminal.pipe.executeWithTtyInfo
import com.intellij.docker.ui.utils.asProgressIndicator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.api.GatewayConnectionHandle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTime
import kotlin.time.measureTimedValue

class DevcontainerInServiceViewGatewayBuilder(project: Project, context: DevcontainerDeployContext.Gateway) :
  DevcontainerInServiceViewBuilder<DevcontainerInServiceViewGatewayBuilder.GatewayResult, DevcontainerDeployContext.Gateway>(project, context) {

  /**
   * Extends the base result with `connectPromise`, which yields the connection handle and host
   * status from the first connection.
   */
  class GatewayResult(
    containerPromise: Deferred<DockerAgentContainer>,
    val connectPromise: Deferred<Pair<GatewayConnectionHandle, UnattendedHostStatus>>)
    : Result(containerPromise)

  override fun build(): GatewayResult {
    val containerPromise = CompletableDeferred<DockerAgentContainer>()
    val connectPromise = CompletableDeferred<Pair<GatewayConnectionHandle, UnattendedHostStatus>>()
    /**
     * The success callback completes only `containerPromise`. The error callback fails both
     * promises, so a caller awaiting either one receives the error.
     */
    runUnderDeferredRuntime(project,
                            context,
                            { runtime -> containerPromise.complete(runtime.agentContainer) },
                            { error ->
                              containerPromise.completeExceptionally(error)
                              connectPromise.completeExceptionally(error)
                            }) { deferredRuntime, title ->
      val (hostAccessor, deployBackendTime) = measureTimedValue {
        createDevcontainerAndFinalizeGatewayContextPreparation(
          context,
          deferredRuntime.context.agent,
          project
        )
      }
      val preselectedIde = context.preselectedIde
      // Time measured so far is only kept when no interactive IDE selection happens
      val timeBeforePreparation = if (preselectedIde != null){
        // The preselected IDE is resolved against the new host while a progress message is shown
        // on the runtime's pipe.
        deferredRuntime.pipe.executeWithTtyInfo(
          DockerGatewayBundle.message("DockerCreateDevcontainerPanel.computing.backend")) {
          resolvePreselectedIde(context, hostAccessor)
        }
        deployBackendTime
      }
      else{
        // The dialog is created and shown on the EDT, with `showAndGet` wrapped in a write-intent
        // read action. Cancelling calls `error`, which throws an `IllegalStateException` out of
        // the block.
        withContext(Dispatchers.EDT) {
          val dialog =
            if (Registry.`is`("devcontainers.use.separate.project.panel")) {
              DevcontainersMultistagePanelDialog(project, context, listOf(DevcontainerLocateRemoteProjectPanel()))
            } else {
              DevcontainerBackendSelectionDialog(project, this, hostAccessor)
            }
          if (!writeIntentReadAction { dialog.showAndGet() })
            error("Interrupted by user")
          // Only the backend selection dialog yields an IDE to write into the context. The
          // multistage dialog is given the context directly.
          if (dialog is DevcontainerBackendSelectionDialog) {
            val specifiedIde = dialog.selectedIde
            withSpecifiedIde(context, specifiedIde)
          }
        }
        // With zero here, the total covers only preparation: 0s + 12s = 12s, while a preselected
        // IDE with an 8s deploy gives 8s + 12s = 20s.
        0.seconds
      }
      val completeTimeToDeploy = timeBeforePreparation + measureTime {
        context.prepareBackendAndClient(deferredRuntime.pipe.asProgressIndicator())
      }
      context.storeConnectionParamsInToContainer()
      createConnectionNotificationIfNeededOrConnect(project,
                                                    title,
                                                    completeTimeToDeploy) {
        // `connectPromise` gets the pair from `performFirstConnection` only when this lambda is
        // run.
        connectPromise.complete(context.performFirstConnection())
      }
      hostAccessor.executor.container
    }
    return GatewayResult(containerPromise, connectPromise)
  }
}
