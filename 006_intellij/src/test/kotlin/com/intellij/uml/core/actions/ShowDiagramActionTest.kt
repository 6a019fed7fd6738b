/*
 * Checks the Maven popup action from the project view: it is disabled on a directory, enabled and
 * titled on a pom, and once performed it shows the pom's dependency diagram with the dependency
 * placed below the module that depends on it.
 */
package com.intellij.uml.core.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ShowDiagramActionTest {
  @Test
  fun `the popup action is offered on a pom only, and shows its diagram laid out`() {
    val dir = Files.createTempDirectory("show-diagram")
    Files.writeString(dir.resolve("pom.xml"), "<project><groupId>g</groupId><artifactId>app</artifactId><version>1</version><dependencies>" +
                                              "<dependency><groupId>g</groupId><artifactId>lib</artifactId></dependency></dependencies></project>")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val action = ActionManager.getInstance().getAction("ShowUmlDiagramPopup")!!
    // Builds an event whose data context answers only the `project` and `virtualFile` keys, with
    // null for any other key, and runs `update` so the presentation reflects the given file.
    fun event(file: String) = AnActionEvent.createFromDataContext("ProjectViewPopup", null, DataContext { id ->
      mapOf("project" to project, "virtualFile" to LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(file)))[id]
    }).also { action.update(it) }
    // `.` is the project directory itself, not a pom, so the action is not enabled.
    assertFalse(event(".").presentation.isEnabled)
    val onPom = event("pom.xml")
    assertEquals("Show Maven Dependencies Popup", onPom.presentation.text)
    action.actionPerformed(onPom)
    val file = VirtualFileManager.getInstance().findFileByUrl("uml://MAVEN/g:app:1") as UmlVirtualFile
    val end = System.currentTimeMillis() + 10_000
    // The test waits for the builder's popup, not just its nodes, for at most ten seconds.
    while (file.builder?.popup == null && System.currentTimeMillis() < end) Thread.sleep(20)
    val builder = file.builder!!
    assertEquals(listOf("app", "lib"), builder.nodeObjects.map { it.presentableTitle })
    // The realizers come in node order, so the first is `app` and the second `lib`.
    val (app, lib) = builder.nodeObjects.map { builder.graph.getRealizer(builder.getNode(it)!!) }
    // A larger y means lower on screen, so the dependency `lib` is laid out below `app`.
    assertEquals(true, lib.y > app.y)
  }
}
