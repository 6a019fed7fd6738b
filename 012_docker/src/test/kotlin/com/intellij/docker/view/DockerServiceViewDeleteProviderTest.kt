/*
 * Checks which service view selections DockerServiceViewDeleteProvider allows to be deleted, and
 * that deleting a container removes it from the daemon. Each case builds a DataContext that hands
 * the provider the selected runtimes and the project.
 */
package com.intellij.docker.view

import com.intellij.docker.StandInDaemon
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class DockerServiceViewDeleteProviderTest {
  /**
   * Each test instance opens its own project in a new temporary folder.
   */
  private val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("view").toString())!!

  /**
   * Answers only "selectedItems" and "project"; every other data key gets null.
   */
  private fun selecting(vararg runtimes: DockerRuntime) = DataContext { when (it) { "selectedItems" -> arrayOf<Any>(*runtimes); "project" -> project; else -> null } }

  @Test
  fun `groups, Compose applications and predefined networks can't be deleted`() {
    val provider = DockerServiceViewDeleteProvider()
    // In order: a group, a Compose application and the network "host" are refused; "backend" alone
    // is allowed; "backend" together with "none" is refused because one refused item blocks the
    // whole selection; an empty selection is refused.
    assertEquals(listOf(false, false, false, true, false, false),
                 listOf(selecting(DockerGroupRuntime("Containers", emptyList())), selecting(ComposeApplicationRuntime("app")), selecting(DockerNetworkRuntime("host")),
                        selecting(DockerNetworkRuntime("backend")), selecting(DockerNetworkRuntime("backend"), DockerNetworkRuntime("none")), selecting())
                   .map { provider.canDeleteElement(it) })
  }

  @Test
  fun `deleting a container removes it from the daemon`() = runBlocking {
    val container = StandInDaemon.container()
    DockerServiceViewDeleteProvider().deleteElement(selecting(DockerContainerRuntime(container)))
    // Deletion finishes asynchronously, so the container list is polled up to 50 times, 100 ms
    // apart. The return ends the test as soon as the container is gone.
    repeat(50) { if (StandInDaemon.agent.obtainContainers().getOrThrow().none { it.containerId == container.containerId }) return@runBlocking; delay(100) }
    // Reached only if the container is still listed after every poll.
    error("${container.containerId} still there")
  }
}
