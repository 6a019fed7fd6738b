/*
 * Tests the Dockerfile helpers: matching a file's name, and telling whether a shell fragment is
 * injected into a Dockerfile through the injection manager.
 */
package com.intellij.docker.dockerFile.utils

import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.lang.Language
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.PsiElementBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class DockerFileUtilsTest {
  /**
   * Shell, Host and Fragment are minimal PSI pieces: a language, an injection host, and an element
   * whose language is Shell.
   */
  private object Shell : Language("Shell Script")

  private class Host : PsiElementBase("echo hi"), PsiLanguageInjectionHost

  private class Fragment(override val project: Project) : PsiElementBase("echo hi") {
    override val language: Language get() = Shell
  }

  @Test
  fun `Dockerfile is known by its name only`() {
    assertTrue(isDockerFileName("Dockerfile"))
    // Only the exact name counts; a suffixed name such as Dockerfile.dev does not.
    assertFalse(isDockerFileName("Dockerfile.dev"))
    assertFalse(isDockerFileName("build.gradle"))
  }

  @Test
  fun `a shell fragment counts as injected only when its host stands in a Dockerfile`() {
    val dir = Files.createTempDirectory("dockerfile")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val host = Host()
    // The Dockerfile is built around host, so host.findRoot() is expected to return it.
    val file = DockerPsiFile(project, LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("Dockerfile"), "RUN echo hi"))!!, host)
    val injected = Fragment(project)
    InjectedLanguageManager.getInstance(project).registerInjection(host, injected)
    assertEquals(file, host.findRoot())
    assertNull(Fragment(project).findRoot())
    // Only the registered fragment is a shell element injected into the Dockerfile. An
    // unregistered fragment isn't injected, and the host isn't a shell element even though it lies
    // inside the file.
    assertTrue(injected.isShellElement && injected.isInjectedToDockerFile())
    assertFalse(Fragment(project).isInjectedToDockerFile())
    assertFalse(host.isShellElement || host.isInjectedToDockerFile())
  }
}
