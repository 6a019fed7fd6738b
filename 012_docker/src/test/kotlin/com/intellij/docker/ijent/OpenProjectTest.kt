/*
 * Checks that openProject on a container folder opens a project whose base path is that folder
 * under the container's eel root path, and that a folder that does not exist opens no project at
 * all.
 */
package com.intellij.docker.ijent

import com.intellij.docker.StandInDaemon
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.project.ProjectManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OpenProjectTest {
  @Test
  fun `a project on a folder of the container opens through its file system, a missing folder opens none`() = runBlocking {
    val container = StandInDaemon.container()
    val server = DockerUtils.getOrCreateDockerLocalServer()
    // The set of projects already open is taken first, so the assertion sees only the projects
    // this test opened; the missing folder must add nothing, leaving the single entry for "/w/p".
    val before = ProjectManager.getInstance().openProjects.toSet()
    container.openProject("/w/missing", server)
    container.openProject("/w/p", server)
    assertEquals(listOf("${container.computeEelRootPath()}/w/p"), ProjectManager.getInstance().openProjects.filter { it !in before }.map { it.basePath })
  }
}
