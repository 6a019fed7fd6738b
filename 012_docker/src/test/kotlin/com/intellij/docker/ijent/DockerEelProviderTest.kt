/*
 * Tests how container paths map to containers, and how a container's files are reached through the
 * eel provider. This includes downloading a file and uploading it again after a local edit.
 */
package com.intellij.docker.ijent

import com.intellij.docker.StandInDaemon
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.vfs.FileTreePath
import com.intellij.docker.vfs.RemoteFileService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.provider.EelNioBridgeService
import com.intellij.platform.eel.provider.EelProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerEelProviderTest {
  @Test
  fun `plain and devcontainer paths find only their own kind of container`() = runBlocking {
    val plain = StandInDaemon.container()
    val dev = StandInDaemon.container("devcontainer.id=feedbeef01234567")
    val server = DockerUtils.getOrCreateDockerLocalServer()
    // A plain path uses the first 12 characters of the container id; a devcontainer path uses its
    // devcontainer.id label instead.
    assertEquals("/docker-${plain.containerId.take(12)}", plain.computeEelRootPath())
    assertEquals("/docker-devcontainer-feedbeef01234567", dev.computeEelRootPath())
    // A shorter id prefix still finds the container, and a path below the root resolves to that
    // container.
    assertEquals(plain.containerId, getContainerByPath("/docker-${plain.containerId.take(6)}/home", server).containerId)
    assertEquals(dev.containerId, getContainerByPath("/docker-devcontainer-feedbeef", server).containerId)
    // A plain-style path built from the devcontainer's id prefix finds nothing, so each kind of
    // path matches only its own kind of container.
    assertThrows<IllegalStateException> { getContainerByPath("/docker-${dev.containerId.take(12)}", server) }
    // JUnit Jupiter runs only test methods that return void, so the block ends in Unit rather than
    // the exception that assertThrows returns.
    Unit
  }

  @Test
  fun `a container path mounts its files, and a remote file is downloaded and uploaded on save`() = runBlocking {
    val container = StandInDaemon.container()
    val provider = ApplicationManager.getApplication().extensionArea.getExtensionPoint<EelProvider>("com.intellij.eelProvider").extensionList.single()
    provider.tryInitialize("/home/user")
    // A path outside the docker prefix gets no descriptor.
    assertNull(EelNioBridgeService.getInstanceSync().tryGetEelDescriptor("/home/user"))
    provider.tryInitialize("/docker-${container.containerId.take(10)}/")
    val api = EelNioBridgeService.getInstanceSync().tryGetEelDescriptor(container.computeEelRootPath() + "/w")!!.upgrade()
    val readme = FileTreePath(api, "test", EelPath.parse("/w/p/README.md"))
    val copy = service<RemoteFileService>().getVirtualFile(readme)!!
    assertEquals("hello\n", copy.contentsToByteArray().decodeToString())
    copy.setBinaryContent("changed\n".toByteArray())
    // Polls up to 50 times, 100 ms apart, for the saved content to reach the container, and ends
    // the test as soon as it does.
    repeat(50) { if (api.fs.readFully(readme.path).decodeToString() == "changed\n") return@runBlocking; delay(100) }
    error("not uploaded: ${api.fs.readFully(readme.path).decodeToString()}")
  }
}
