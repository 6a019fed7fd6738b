/*
 * Covers the git support: reading the global git config, cloning through the helper container into
 * a volume, and git's ask-pass answers. Volumes are checked on disk under the daemon home of
 * StandIns.
 */
package com.intellij.clouds.docker.gateway.git

import com.intellij.clouds.docker.gateway.StandIns
import com.intellij.docker.agent.DockerAgentVolume
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class GitTest {
  /**
   * A getter, so it resolves against StandIns.home on each use.
   */
  private val volumes: Path get() = StandIns.home.resolve("daemon/volumes")

  @Test
  fun `the global git config is read as key and value, the value may hold '='`() = runBlocking {
    // the surefire run points GIT_CONFIG_GLOBAL at target/gitconfig
    Files.writeString(Path.of("target/gitconfig"), "[user]\n\tname = A\n[alias]\n\tx = a=b\n")
    // A line is split at its first '=' only, so "x = a=b" under [alias] becomes "alias.x" to
    // "a=b".
    assertEquals(mapOf("user.name" to "A", "alias.x" to "a=b"), GitConfigHelper.getGlobalGitConfig())
    // Setting the property to false turns the copying off, so the same file yields an empty map;
    // finally clears it so other tests see the default.
    System.setProperty("devcontainers.copy.git.config.options", "false")
    try {
      assertEquals(emptyMap<String, String>(), GitConfigHelper.getGlobalGitConfig())
    }
    finally {
      System.clearProperty("devcontainers.copy.git.config.options")
    }
  }

  @Test
  fun `sources are cloned into a new volume through the helper container`() = runBlocking {
    // "/repos/r.git" is the bare repository that StandIns placed in the git-clone helper image.
    val volume = StandIns.agent.gitCloneUsingHelperContainer(StandIns.server, "cloned", StandIns.project, gitDataClonedInHelper("/repos/r.git"))
    // The volume's path is its folder under the daemon's volumes folder.
    assertEquals(DockerAgentVolume("cloned", volumes.resolve("cloned").toString()), volume)
    assertTrue(Files.isDirectory(volumes.resolve("cloned/.git")))
  }

  @Test
  fun `a failed clone gives no volume and leaves none behind`() = runBlocking {
    // The repository does not exist, so the call returns null and no folder may remain.
    assertNull(StandIns.agent.gitCloneUsingHelperContainer(StandIns.server, "failed", StandIns.project, gitDataClonedInHelper("/repos/missing.git")))
    assertFalse(Files.exists(volumes.resolve("failed")))
  }

  @Test
  fun `git runs with the ask-pass script, which answers what the user gave`() = runBlocking {
    // The alias makes git run env, so stdout lists the environment git was given; each line is
    // split at its first '='. The lambda makes the service answer "secret".
    val env = com.intellij.docker.auth.SshGuiAuthService { "secret" }.execGit(arrayOf("-c", "alias.e=!env", "e"), Files.createTempDirectory("askpass").toFile())
      .stdOut.associate { it.substringBefore('=') to it.substringAfter('=') }
    // Runs the GIT_ASKPASS script with a "Password:" prompt in that same environment and reads
    // what it prints.
    val answer = ProcessBuilder(env.getValue("GIT_ASKPASS"), "Password:").apply { environment().putAll(env) }.start().inputStream.bufferedReader().readText()
    assertEquals("secret\n", answer)
  }
}
