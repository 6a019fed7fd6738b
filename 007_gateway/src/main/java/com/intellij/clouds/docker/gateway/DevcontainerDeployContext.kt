/*
 * Holds what a devcontainer deployment needs: git data, local or remote build sources, the
 * devcontainer and its Docker server configuration. `Base` only stores these values. `Gateway`
 * forwards the same five properties to a `Base`. Its `initializeFrom` also deploys a worker into
 * the container and advances `deployData` in stages, from host info to deployed worker and, when
 * the connection parameters allow, to fully specified inputs. `create` picks which of the two is
 * used, based on a registry flag.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.clouds.docker.gateway.executor.DevcontainerCommandExecutor
import com.intellij.clouds.docker.gateway.executor.wrap
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.getConnectionParams
import com.intellij.docker.agent.devcontainers.workspacePath
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteServer.configuration.RemoteServer
import com.jetbrains.gateway.ssh.DeployFlowUtil
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.HostDeployContext
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.deploy.DeployErrorProcessor
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo

sealed interface DevcontainerDeployContext {
  var gitData: DevcontainerBuildStrategy.GitData?
  var buildFromLocalSources: DevcontainerBuildStrategy.LocalBuildData?
  var buildFromRemoteSources: BuildFromRemoteSources?
  var devcontainer: Devcontainer?
  var config: RemoteServer<DockerCloudConfiguration>?

  suspend fun initializeFrom(devcontainer: Devcontainer, dockerServer: RemoteServer<DockerCloudConfiguration>)

  data class BuildFromRemoteSources(val remoteModelPath: String, val remoteSourcesPath: String)

  class Base : DevcontainerDeployContext {
    override var gitData: DevcontainerBuildStrategy.GitData? = null
    override var buildFromLocalSources: DevcontainerBuildStrategy.LocalBuildData? = null
    override var buildFromRemoteSources: BuildFromRemoteSources? = null
    override var devcontainer: Devcontainer? = null
    override var config: RemoteServer<DockerCloudConfiguration>? = null

    // Only records both arguments. A repeated call overwrites the earlier values, and no
    // connection or deployment happens here.
    override suspend fun initializeFrom(
      devcontainer: Devcontainer,
      dockerServer: RemoteServer<DockerCloudConfiguration>,
    ) {
      this.config = dockerServer
      this.devcontainer = devcontainer
    }
  }

  class Gateway(
    private val delegate: Base = Base(),
  ) : DevcontainerDeployContext, HostDeployContext<RemoteServer<DockerCloudConfiguration>> {
    var preselectedIde: IntelliJPlatformProduct? = null
    override var deployData: HostDeployInputs<RemoteServer<DockerCloudConfiguration>>? = null

    /**
     * Non-null only when `deployData` is a `WithDeployedWorker` instance, so it stays null until
     * `initializeFrom` has deployed a worker.
     */
    override val hostAccessor: HighLevelHostAccessor?
      get() = (deployData as? HostDeployInputs.WithDeployedWorker<*>)?.hostAccessor

    // falls back to the path of fully specified deploy data when no path was set explicitly
    override var remoteProjectPath: String? = null
      get() = field ?: (deployData as? HostDeployInputs.FullySpecified<*>)?.remoteProjectPath
      internal set

    override suspend fun initializeFrom(
      devcontainer: Devcontainer,
      dockerServer: RemoteServer<DockerCloudConfiguration>,
    ) {
      // Runs first, so `devcontainer` and `config` are stored even if the deployment below fails.
      delegate.initializeFrom(devcontainer, dockerServer)
      // A null result from the runner makes `error` throw an `IllegalStateException` with the
      // message below.
      DeployErrorProcessor.runDeployActionWithProgressAndErrorHandling { progressIndicator ->
        val connectionParams = devcontainer.getConnectionParams() ?: mapOf()

        // try to get projectPath from connectionParams
        val remoteProjectPath = connectionParams["projectPath"] as String? ?: devcontainer.workspacePath
        // This local `delegate` shadows the class's `Base` delegate. It runs commands in the
        // devcontainer and backs both host stages below.
        val delegate = DevcontainerCommandExecutor(devcontainer, dockerServer)
        val withHost = HostDeployInputs.WithHostInfo(delegate.wrap())
        // Assigned before the check, because `checkHostAndDeployWorker` receives this context
        // rather than the inputs directly.
        this@Gateway.deployData = withHost
        val deployedWorker = DeployFlowUtil.checkHostAndDeployWorker(progressIndicator, this@Gateway,
                                                                     DeployFlowUtil.ChecksConfig.NO_CHECKS)
        // If no worker was deployed, `deployData` remains at the host-info stage and
        // `remoteProjectPath` is left unchanged.
        if (deployedWorker != null) {
          val hostAccessor = DockerHighLevelHostAccessor(delegate, deployedWorker)
          deployData = HostDeployInputs.WithDeployedWorker(hostAccessor, withHost)
          // Setting this explicitly overrides the getter's fallback to the fully specified deploy
          // data.
          this@Gateway.remoteProjectPath = remoteProjectPath
          val gtwConnectionParams = DeployTargetInfo.fromGtwLinkParameters(connectionParams, true)
          // Without usable gateway link parameters, `deployData` stays at the deployed-worker
          // stage.
          if (gtwConnectionParams != null) {
            deployData = HostDeployInputs.FullySpecified(remoteProjectPath, gtwConnectionParams,
                                                         HostDeployInputs.WithDeployedWorker(hostAccessor, withHost))
          }
        }
      } ?: error("Cannot create context from parameters")
    }

    /**
     * This property and the four below read and write the `Base` delegate, so two `Gateway`s built
     * on one `Base` see the same values.
     */
    override var gitData: DevcontainerBuildStrategy.GitData?
      get() = delegate.gitData
      set(value) {
        delegate.gitData = value
      }
    override var buildFromLocalSources: DevcontainerBuildStrategy.LocalBuildData?
      get() = delegate.buildFromLocalSources
      set(value) {
        delegate.buildFromLocalSources = value
      }
    override var buildFromRemoteSources: BuildFromRemoteSources?
      get() = delegate.buildFromRemoteSources
      set(value) {
        delegate.buildFromRemoteSources = value
      }
    override var devcontainer: Devcontainer?
      get() = delegate.devcontainer
      set(value) {
        delegate.devcontainer = value
      }
    override var config: RemoteServer<DockerCloudConfiguration>?
      get() = delegate.config
      set(value) {
        delegate.config = value
      }

    companion object {
      const val TYPE_ID = "docker"
    }
  }

  companion object {
    /**
     * With the flag on, a plain `Base` is returned, whose `initializeFrom` deploys nothing.
     * Otherwise the `Gateway` deployment flow is used.
     */
    fun create(): DevcontainerDeployContext =
      if (Registry.`is`("devcontainers.use.eel"))
        Base()
      else
        Gateway()
  }
}
