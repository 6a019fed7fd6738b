package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import org.slf4j.LoggerFactory

/**
 * Builds devcontainers: the container of the model, its sources, permissions, git set-up and config file.
 */
object DevcontainerBuildingFacade {
  val logger = LoggerFactory.getLogger(DevcontainerBuildingFacade::class.java)

  suspend fun buildDevcontainer(
    buildContext: DevcontainerBuildStrategy.BuildContext,
    strategy: DevcontainerBuildStrategy,
    agent: DockerAgent,
    pathMapper: DockerAgentPathMapper,
  ): Devcontainer = buildDevcontainerBody(buildContext, strategy, agent, pathMapper)
}

private suspend fun buildDevcontainerBody(
  buildContext: DevcontainerBuildStrategy.BuildContext,
  strategy: DevcontainerBuildStrategy,
  agent: DockerAgent,
  pathMapper: DockerAgentPathMapper,
): Devcontainer {
  val model = buildContext.config.devcontainerJsonModel

  val messagesPrinter = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
  val pipe = messagesPrinter?.let { DockerTerminalPipe.WithTty.asPipe(it) }

  val builder = DevcontainerFromModelBuilder.createFor(buildContext.config, strategy)
  val devcontainer = builder.buildDevcontainer(agent, buildContext.workingDir, pathMapper)

  // Mount checks run only for the remote-data git strategy and only when a printer is available,
  // since the warnings have nowhere else to go.
  if (strategy is BuildDevcontainerFromRemoteDataWithSourcesFromGit && pipe != null) {
    val mountSources = devcontainer.agentContainer.info?.inspection?.mounts ?: emptyList()

    for (mountPoint in mountSources) {
      // Mounts lacking a source or destination path are skipped rather than reported.
      val source = mountPoint.source ?: continue
      val target = mountPoint.destination?.path ?: continue

      // warn about mounts that point into the strategy's temporary folder
      if (source.startsWith(strategy.tempDir.toString())) {
        pipe.printWarning(DockerAgentBundle.message("DevcontainerBuildingFacade.warning.using.mount.from.temp.folder", source, target))
      }
    }
  }

  // A remote user of "root" is treated as absent, so the copy step is skipped and the git
  // configurator receives null for root.
  val resolvedRemoteUser = (model.remoteUser ?: devcontainer.agentContainer.info?.user)
    .takeIf { it != "root" }

  if (strategy is BuildDevcontainerWithSourcesFromGit) {
    //copy the workspace sources into the container before any further setup
    if (resolvedRemoteUser != null) {
      // Asserted non-null here; a model without a workspace folder throws at this point, and again
      // at the git configurator call below.
      val sources = model.workspaceFolder!!
      safeCatching { copyWorkspace(devcontainer, sources, resolvedRemoteUser) }
        .onFailure { th: Throwable -> DevcontainerBuildingFacade.logger.error(th) }
    }
  }

  // Permission failures are logged and the build continues; only the cancellation behaviour of
  // safeCatching decides otherwise.
  safeCatching { applyDefaultPermissions(devcontainer) }
    .onFailure { th: Throwable -> DevcontainerBuildingFacade.logger.error(th) }

  //initialization runs in the agent scope and completes the promise
  val initializationPromise = CompletableDeferred<Unit>()
  // Launched on the agent scope, not this coroutine, so git setup runs concurrently; the pipe, if
  // any, becomes the context so output reaches the terminal.
  agent.scope.launch(pipe ?: EmptyCoroutineContext) {
    initializeDevcontainer(devcontainer, model, initializationPromise)
  }

  //set up git in the container if the strategy needs it
  val gitConfigurator = DevcontainerGitConfigurator.create(devcontainer, strategy, model.workspaceFolder!!, resolvedRemoteUser)
  // Null when the strategy needs no git setup.
  gitConfigurator?.setupGit()

  //wait until initialization has completed the promise
  initializationPromise.await()

  //upload config file to container
  uploadConfigFile(devcontainer, model)

  // create the default devcontainer directories
  DevcontainerPaths.createDefaultDevcontainerDirs(devcontainer)

  //perform final adjustments
  safeCatching { finishBuild(devcontainer) }
    .onFailure { th: Throwable -> DevcontainerBuildingFacade.logger.error(th) }
  // Upload, directory creation and finishing run only after the initialization promise completes.
  return devcontainer
}
