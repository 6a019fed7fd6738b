/*
 * Checks the local image listing and the prefix search over it, then checks that a docker client
 * that cannot start is reported as a failed search result rather than thrown.
 */
package com.intellij.docker.image

import com.intellij.docker.StandInDaemon
import com.intellij.docker.agent.image.search.DockerSearch
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LocalImagesTest {
  @Test
  fun `local images are listed and searched by prefix`() = runBlocking {
    StandInDaemon.home
    // The ID and both size fields are read back from the single loaded image, so the assertion
    // fixes only that exactly one image is listed, with name "devcontainers/base" and tag "1".
    assertEquals(listOf(Image("devcontainers/base", "1", loadLocalImages().single().ID, loadLocalImages().single().Size, loadLocalImages().single().Size)), loadLocalImages())
    // The prefix "dev" matches the one image; "alp" matches nothing, which gives a successful
    // empty list rather than a failure.
    assertEquals(listOf(DockerSearch.LookupElement("devcontainers/base", "1")), DockerLocalImageSearchResultProvider().search("dev").single().getOrThrow())
    assertEquals(emptyList<DockerSearch.LookupElement>(), DockerLocalImageSearchResultProvider().search("alp").single().getOrThrow())
  }

  @Test
  fun `a failing client is emitted as a failed result`() = runBlocking {
    val executable = System.getProperty("docker.executable")
    // Pointing the docker.executable property at a path that does not exist makes the client fail
    // for this test only.
    System.setProperty("docker.executable", "/nonexistent/docker")
    try {
      assertTrue(DockerLocalImageSearchResultProvider().search("").single().isFailure)
    }
    finally {
      // System.setProperty rejects a null value, so an unset property is put back as "docker".
      System.setProperty("docker.executable", executable ?: "docker")
    }
  }
}
