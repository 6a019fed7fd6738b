package com.intellij.docker.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.progress.ttyClearPreviousLine
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.executeWithTtyInfoIfPossible
import com.intellij.docker.agent.util.copyWithProgress
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.processTools.getBareExecutionResult
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelPlatform
import com.intellij.platform.eel.path.pathOs
import com.intellij.platform.ijent.IjentPosixApi
import com.intellij.platform.ijent.deploy
import com.intellij.platform.ijent.spi.IjentConnectionStrategy
import com.intellij.platform.ijent.spi.IjentDeployingOverShellProcessStrategy
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.ApiStatus
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

/**
 * Deploys ijent into a running Docker container: the shell comes from a `docker exec` of /bin/sh,
 * the agent binary is copied in with dd, and the target platform is read from the container's
 * image.
 */
@ApiStatus.Experimental
class DockerIjentDeployingStrategy(
  private val server: RemoteServer<DockerCloudConfiguration>,
  ijentProcessScope: CoroutineScope,
  override val ijentLabel: String,
  private val container: DockerAgentContainer,
) : IjentDeployingOverShellProcessStrategy(ijentProcessScope) {

  /**
   * Path mapping copies the local file into the container and returns the new path inside it, so
   * every mapped file gets a fresh copy under /tmp.
   */
  override suspend fun mapPath(path: Path): String =
    copyFileUsingDD(path)

  override suspend fun getTargetPlatform(): EelPlatform.Linux =
    executeWithTtyInfoIfPossible(DockerBundle.message("Ijent.computing.target.platform")) {
      // The container's image is found by listing every image the agent knows and matching on
      // `imageId`; a failed listing is rethrown by `getOrThrow`.
      val dockerAgentImages = container.agent.obtainImages().getOrThrow()
      val image = dockerAgentImages.firstOrNull { it.imageId == container.imageId }
                  ?: error("Cannot find container image. Container id: ${container.containerId}, image id: ${container.imageId}")
      getTargetPlatform(image)
    }

  override suspend fun getTargetDescriptor(): EelDescriptor {
    // The descriptor's path OS is derived from the platform, so this call lists the agent's images
    // again.
    val targetOsType = getTargetPlatform().pathOs
    return DockerEelDescriptor(
      container.computeEelRootPath(),
      container.containerId,
      targetOsType,
      server,
    )
  }

  override suspend fun createShellProcess(): Process =
    execInContainer(
      command = buildList {
        // No user is passed, so the shell runs as whatever user `docker exec` defaults to; only
        // the dd copy is forced to run as root.
        add("/bin/sh")
      },
    )

  override suspend fun getConnectionStrategy(): IjentConnectionStrategy =
    IjentConnectionStrategy.Default

  companion object {
    private val logger = Logger.getInstance(DockerIjentDeployingStrategy::class.java)
    private val ijentApiMutex = Mutex()

    /**
     * The cache lives in the server configuration's user data as a map from container id to a
     * suspending lazy. `compute` is atomic per key, so concurrent callers for one container share
     * one lazy. `getValue` is called after `compute` returns, so deployment does not run while the
     * map entry is being computed.
     */
    suspend fun DockerAgentContainer.getOrCreateIjentApi(
      connection: RemoteServer<DockerCloudConfiguration>,
    ): IjentPosixApi {
      // The mutex only covers fetching or creating the per-configuration map, so callers end up
      // using the same map.
      val ijentLazyValues = ijentApiMutex.withLock {
        val cloudConfiguration = connection.configuration
        cloudConfiguration.cache.getUserData(ijentResourceKey) ?: cloudConfiguration.cache.putUserDataIfAbsent(
          ijentResourceKey,
          ConcurrentHashMap()
        )
      }

      return ijentLazyValues.compute(containerId) { _, cachedValue: SuspendingLazy<IjentPosixApi>? ->
        // A cached value is reused while it is not started yet or its ijent is still running
        val validCachedValue = when (cachedValue?.isInitialized()) {
          // If an initialized lazy holds a failure, `getInitialized` throws, the result becomes
          // null and the entry is replaced by a new lazy.
          true -> cachedValue.takeIf { lazy ->
            runCatching { lazy.getInitialized() }.getOrNull()?.isRunning == true
          }
          false -> cachedValue
          null -> null
        }
        // The new lazy runs in the agent's scope, so deployment is not bound to the first caller's
        // coroutine and later callers await the same result.
        validCachedValue ?: agent.scope.suspendingLazy {
          DockerIjentDeployingStrategy(connection, this, "Docker: $containerId", this@getOrCreateIjentApi).deploy()
        }
      }!!.getValue()
    }

    /**
     * This overload is not an extension and has its own JVM name, so it can be called as a plain
     * static-style method.
     */
    @JvmName("getOrCreateIjentApiFor")
    suspend fun getOrCreateIjentApi(container: DockerAgentContainer, config: RemoteServer<DockerCloudConfiguration>): IjentPosixApi = container.getOrCreateIjentApi(config)

    private fun getTargetPlatform(dockerAgentImage: DockerAgentImage): EelPlatform.Linux {
      // A missing os or arch is passed as an empty string. A Linux result is returned as is, any
      // other recognised platform throws, and an unrecognised pair falls back to Linux x86_64 with
      // a warning.
      val eelPlatform = EelPlatform.getFor(dockerAgentImage.os ?: "", dockerAgentImage.arch ?: "")

      return when {
        eelPlatform is EelPlatform.Linux -> eelPlatform

        eelPlatform != null -> throw UnsupportedOperationException("Not supported architecture: $eelPlatform")

        else -> EelPlatform.Linux(EelPlatform.X86_64).also {
          logger.warn("Cannot find target platform for os: ${dockerAgentImage.os}, arch: ${dockerAgentImage.arch}. Use $it")
        }
      }
    }

    private val ijentResourceKey = Key<ConcurrentHashMap<String, SuspendingLazy<IjentPosixApi>>>("ijentResourceKey")
  }

  /**
   * The whole file is read into memory and piped into `dd` running as root (user "0"). The random
   * UUID with its dashes removed gives a 32-character hex suffix, so repeated copies do not
   * collide.
   */
  private suspend fun copyFileUsingDD(file: Path): String {
    val uniqueId = UUID.randomUUID().toString().replace("-", "")
    val remoteFilePath = "/tmp/ijent_$uniqueId"
    val fileBytes = Files.readAllBytes(file)

    val result = executeWithTtyInfoIfPossible(DockerBundle.message("Ijent.copying.remote.agent.binary")) {
      val blockSizeFlag = "2M"
      val process = execInContainer(
        command = buildList {
          add("dd")
          add("of=$remoteFilePath")
          add("bs=$blockSizeFlag")
        },
        user = "0",
      )

      val out = process.outputStream
      val pipe = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.let { DockerTerminalPipe.WithTty.asPipe(it) }
      val writeResult = withContext(Dispatchers.IO) {
        runCatching {
          // Closing the stream ends dd's input. Without this, dd would keep waiting for more data
          // and the wait for the process result would not return.
          out.use {
            when (pipe) {
              null -> {
                out.write(fileBytes)
                out.flush()
              }
              else -> {
                // With a terminal printer available, the previous line is cleared and progress is
                // drawn while copying; without one, the bytes are written in a single call.
                ttyClearPreviousLine(pipe.asTtySink())
                val text = TtySink.Colors.BLUE.applyTo(DockerBundle.message("Ijent.copying.remote.agent.binary"))
                copyWithProgress(fileBytes, text, pipe, out)
              }
            }
          }
        }
      }

      process.getBareExecutionResult() to writeResult
    }

    // The exit code is checked before the write failure, so when both fail the error reports dd's
    // stderr.
    if (result.first.exitCode != 0) {
      throw IOException("Cannot copy ijent binary to container ${container.containerId}. Error: ${result.first.stdErr.decodeToString()}")
    }

    result.second.onFailure {
      throw IOException("Cannot copy ijent binary to container ${container.containerId}. Error: ${it.localizedMessage}", it)
    }

    // The returned path is the location ijent is started from inside the container.
    return remoteFilePath
  }

  /**
   * The process wraps `docker exec` for this container; its stdin is what `copyFileUsingDD` writes
   * into.
   */
  private suspend fun execInContainer(command: List<String>, user: String? = null): Process =
    container.agent.cliFacade.docker().execInContainer(container.containerId, command, user = user).process
}
