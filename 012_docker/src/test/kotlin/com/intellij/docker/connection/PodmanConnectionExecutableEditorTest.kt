/*
 * Checks that PodmanConnectionExecutableEditor tests the connection with the path typed into its
 * field. The configured docker executable connects, and /bin/false fails.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.StandInDaemon
import com.intellij.docker.utils.ExternalToolException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PodmanConnectionExecutableEditorTest {
  @Test
  fun `the connection is tested through the Podman executable of the editor`() {
    // Read only to run StandInDaemon's initialization, which sets the docker.executable property
    // used below.
    StandInDaemon.home
    val editor = PodmanConnectionExecutableEditor(CoroutineScope(Dispatchers.Default), PODMAN_DEFAULT_EXECUTABLE) {}
    val test = { path: String ->
      val result = CompletableFuture<Result<Unit>>()
      SwingUtilities.invokeAndWait { editor.podmanPath.text = path; editor.testConnectionOn(DockerCloudConfiguration()) { result.complete(it) } }
      result.get(30, TimeUnit.SECONDS)
    }
    assertTrue(test(System.getProperty("docker.executable")).isSuccess)
    assertInstanceOf(ExternalToolException::class.java, test("/bin/false").exceptionOrNull())
  }
}
