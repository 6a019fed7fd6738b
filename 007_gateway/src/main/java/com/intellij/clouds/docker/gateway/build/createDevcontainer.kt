/*
 * Reads the devcontainer.json that the context's local sources name, and builds a devcontainer
 * from it and those sources through the Docker agent. It then hands the devcontainer to the
 * context along with the context's connection. The result is the context's host accessor, which is
 * read only after initializeFrom has run.
 */
package com.intellij.clouds.docker.gateway.build

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.clouds.docker.gateway.getEffectiveConfig
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

/**
 * Builds the devcontainer of the context's local devcontainer.json and sources, then initializes the context from
 * it; the host accessor of the deployed worker.
 */
suspend fun createDevcontainerAndFinalizeGatewayContextPreparation(
  context: DevcontainerDeployContext.Gateway,
  agent: DockerAgent,
  project: Project?,
): DockerHighLevelHostAccessor {
  // Any context without local sources fails here with IllegalStateException.
  val local = context.buildFromLocalSources ?: error("Only local sources are built here")
  val model = DevcontainerJsonModel.fromString(Files.readString(Path.of(local.modelPath)))
  // The strategy overrides nothing, and the trailing lambda returns its argument unchanged.
  val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(DevcontainerBuildStrategy.BuildContext(DevcontainerBuildStrategy.Config(model), local.sourcesPath),
                                                                  object : DevcontainerBuildStrategy() {}, agent) { it }
  context.initializeFrom(devcontainer, context.getEffectiveConfig())
  // A null accessor, or one of another class, ends in IllegalStateException.
  return context.hostAccessor as? DockerHighLevelHostAccessor ?: error("No worker was deployed in the devcontainer")
}
