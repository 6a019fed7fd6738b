/*
 * Tests DevcontainerDeployContext against the StandIns devcontainer, server and agent. They check
 * which context class the eel property picks, and how link parameters or a chosen backend make the
 * deploy data fully specified. They also check how stored connection parameters merge and how a
 * backend archive reaches the shared volume. Several tests read the last entry of the process-wide
 * usage event list, and two tests set system properties that they clear again afterwards.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.clouds.docker.gateway.deploy.performFirstConnection
import com.intellij.clouds.docker.gateway.deploy.prepareBackendAndClient
import com.intellij.clouds.docker.gateway.deploy.storeConnectionParamsInToContainer
import com.intellij.clouds.docker.gateway.statistics.GatewayDevcontainersUsagesCollector
import com.intellij.clouds.docker.gateway.ui.BackendsSection
import com.intellij.clouds.docker.gateway.ui.loadBackends
import com.intellij.clouds.docker.gateway.utils.withSpecifiedIde
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.devcontainers.getConnectionParams
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.buildNumberWithProductCode
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DevcontainerDeployContextTest {
  /**
   * This is the same path that resolvePreselectedIde derives for product code IU.
   */
  private val idePath = "/.jbdevcontainer/backends/IU/bin/remote-dev-server.sh"
  /**
   * Its projectPath link parameter /w/p differs from workspaceFolder /w/q, and the first test
   * expects /w/p. The a and b parameters feed the merge test.
   */
  private val linked = DevcontainerJsonModel(image = "devcontainers/base:1", workspaceFolder = "/w/q",
                                             connectionParams = mapOf("projectPath" to "/w/p", "idePath" to idePath, "ideProductCode" to "IU", "a" to "1", "b" to "2"))

  @Test
  fun `the registry chooses the plain or the launcher context`() {
    System.setProperty("devcontainers.use.eel", "true")
    assertInstanceOf(DevcontainerDeployContext.Base::class.java, DevcontainerDeployContext.create())
    // The property is cleared before the second check, so later tests see the default Gateway
    // context.
    System.clearProperty("devcontainers.use.eel")
    assertInstanceOf(DevcontainerDeployContext.Gateway::class.java, DevcontainerDeployContext.create())
  }

  @Test
  fun `link parameters make the deploy data fully specified, and a connection goes to the project path`() = runBlocking {
    val context = DevcontainerDeployContext.Gateway()
    context.initializeFrom(StandIns.devcontainer(linked), StandIns.server)
    assertInstanceOf(HostDeployInputs.FullySpecified::class.java, context.deployData)
    assertInstanceOf(DockerHighLevelHostAccessor::class.java, context.hostAccessor)
    assertEquals("/w/p", context.remoteProjectPath)
    val (handle, status) = context.performFirstConnection()
    assertEquals("Dev Container", handle.getTitle())
    assertEquals("serving /w/p", status.status)
    // Reads the newest global event, so it relies on this connection being the last one recorded.
    assertNull(GatewayDevcontainersUsagesCollector.events.last().error)
  }

  @Test
  fun `without link parameters the worker is deployed in the workspace, which holds the local sources, and connecting fails`() = runBlocking {
    val context = DevcontainerDeployContext.Gateway()
    val devcontainer = StandIns.devcontainer()
    context.initializeFrom(devcontainer, StandIns.server)
    // calc.py listed in /w/p shows that the local sources were placed in the workspace.
    assertEquals(listOf("calc.py"), devcontainer.agentContainer.execCommand(arrayOf("ls", "/w/p")).await().stdOut)
    assertInstanceOf(HostDeployInputs.WithDeployedWorker::class.java, context.deployData)
    assertEquals("/w/p", context.remoteProjectPath)
    // assertThrows takes a plain lambda, so the suspend call needs its own runBlocking. Without
    // FullySpecified data, the connection fails.
    assertThrows<RuntimeException> { runBlocking { context.performFirstConnection() } }
    // The recorded error class is exactly RuntimeException, not a subclass.
    assertEquals(RuntimeException::class.java, GatewayDevcontainersUsagesCollector.events.last().error)
  }

  @Test
  fun `a backend chosen for a devcontainer without link parameters or workspace folder makes the deploy data fully specified, and connects`() = runBlocking {
    val context = DevcontainerDeployContext.Gateway()
    context.initializeFrom(StandIns.devcontainer(DevcontainerJsonModel(image = "devcontainers/base:1")), StandIns.server)
    // The PYCHARM attempt ends in IllegalStateException from resolvePreselectedIde. That function
    // assigns deployData only as its last step, so the next line still sees WithDeployedWorker.
    assertThrows<IllegalStateException> { runBlocking { withSpecifiedIde(context, IntelliJPlatformProduct.PYCHARM) } }
    assertInstanceOf(HostDeployInputs.WithDeployedWorker::class.java, context.deployData)
    withSpecifiedIde(context, IntelliJPlatformProduct.IDEA)
    // IU plus the trimmed --version output 243.1 gives IU-243.1.
    assertEquals("IU-243.1", (context.deployData as HostDeployInputs.FullySpecified).deployTarget.ideInfo?.buildNumberWithProductCode)
    // With no workspaceFolder, the expected project path is /workspaces/sources.
    assertEquals("serving /workspaces/sources", context.performFirstConnection().second.status)
  }

  @Test
  fun `stored connection parameters take the new values over the old ones`() = runBlocking {
    val context = DevcontainerDeployContext.Gateway()
    val devcontainer = StandIns.devcontainer(linked)
    context.initializeFrom(devcontainer, StandIns.server)
    val data = context.deployData as HostDeployInputs.FullySpecified
    // The new target drops a, changes b to 3 and adds c=4. The old data goes in as the third
    // argument.
    context.deployData = HostDeployInputs.FullySpecified(data.remoteProjectPath, DeployTargetInfo.fromGtwLinkParameters(
      mapOf("idePath" to idePath, "ideProductCode" to "IU", "b" to "3", "c" to "4"), true)!!, data)
    context.storeConnectionParamsInToContainer()
    // Only a, b and c are compared: a survives from the old parameters, b takes the new value, and
    // c is added.
    assertEquals(mapOf("a" to "1", "b" to "3", "c" to "4"), devcontainer.getConnectionParams()!!.filterKeys { it in setOf("a", "b", "c") })
  }

  @Test
  fun `with no backend on the shared volume, the archive is fetched onto it through the helper container and listed there`() = runBlocking {
    val context = DevcontainerDeployContext.Gateway()
    context.initializeFrom(StandIns.devcontainer(linked), StandIns.server)
    StandIns.write(StandIns.home.resolve("backend/IU-243.1/product-info.json"), "{\"name\": \"IU\", \"version\": \"2024.3\", \"buildNumber\": \"243.1\", \"launch\": []}")
    // tar runs in home/backend, so home/backend.tar.gz holds IU-243.1/product-info.json.
    check(ProcessBuilder("tar", "-czf", "../backend.tar.gz", "IU-243.1").directory(StandIns.home.resolve("backend").toFile()).start().waitFor() == 0)
    // This is an absolute path, so the archive is bound into the helper container and extracted
    // rather than downloaded with curl.
    System.setProperty("devcontainers.backend.download.location", StandIns.home.resolve("backend.tar.gz").toString())
    try {
      context.prepareBackendAndClient(ProgressIndicatorBase { _, _ -> })
      val section = BackendsSection(StandIns.server)
      section.loadBackends(StandIns.agent)
      // A null status means no status line was set while loading the extracted backend.
      assertNull(section.status)
    }
    finally {
      System.clearProperty("devcontainers.backend.download.location")
      // Removing the shared volume matters, because a backend left on it would make the next fetch
      // return early.
      StandIns.agent.run("volume", "rm", DevcontainersSharedVolume.NAME)
    }
  }
}
