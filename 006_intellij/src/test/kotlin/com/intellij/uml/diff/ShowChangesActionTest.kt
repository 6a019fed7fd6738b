package com.intellij.uml.diff

import com.intellij.diagram.DiagramAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vcs.AbstractVcs
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class ShowChangesActionTest {
  @Test
  fun `a change list's diagram shows its changes, one of more than 50 changes is refused by name`() {
    val dir = Files.createTempDirectory("changes")
    Files.writeString(dir.resolve("A.java"), "class A {}")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val action = ActionManager.getInstance().getAction("ShowUmlChanges")!!
    fun event() = AnActionEvent.createFromDataContext("ChangesViewPopup", null, DataContext { id -> mapOf("project" to project)[id] })
    // With no VCS registered for the directory, the action is disabled.
    assertFalse(event().also { action.update(it) }.presentation.isEnabled)
    ProjectLevelVcsManager.getInstance(project).registerVcs(object : AbstractVcs(project, "vcs") {}, dir)
    val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("A.java"))!!
    val notices = mutableListOf<String>()
    // Notices are caught on the java.util.logging logger named "#" plus the DiagramAction class
    // name. The handler keeps each record's message.
    val log = Logger.getLogger("#" + DiagramAction::class.java.name)
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { notices.add(record.message) }
      override fun flush() {}
      override fun close() {}
    }
    log.addHandler(handler)
    // 51 changes is one over the limit of 50, so this list must be refused.
    val big = ChangeListManager.getInstance(project).addChangeList("big", List(51) { Change(file, FileStatus.MODIFIED) })
    action.actionPerformed(AnActionEvent.createFromDataContext("ChangesViewPopup", null,
                                                               DataContext { id -> mapOf("project" to project, VcsDataKeys.CHANGE_LISTS.name to arrayOf(big))[id] }))
    // A refusal leaves nothing to poll for, so the action gets a fixed 300 ms before the check
    // that no builder was made.
    Thread.sleep(300)
    // The escaped dollar signs keep Kotlin from reading $SHOW_CHANGES as a string template; the
    // URL holds them literally.
    val diagram = VirtualFileManager.getInstance().findFileByUrl("uml://DIFF/\$SHOW_CHANGES\$") as UmlVirtualFile
    assertNull(diagram.builder)
    assertEquals(listOf("The change list big holds more than 50 files"), notices)
    // The handler is removed before the second run, so later messages stay out of the checked
    // list.
    log.removeHandler(handler)
    ChangeListManager.getInstance(project).addChangeList("small", listOf(Change(file, FileStatus.ADDED)))
    action.actionPerformed(AnActionEvent.createFromDataContext("ChangesViewPopup", null, DataContext { id ->
      mapOf("project" to project, VcsDataKeys.CHANGE_LISTS.name to arrayOf(ChangeListManager.getInstance(project).getChangeLists()[1]))[id] }))
    val end = System.currentTimeMillis() + 10_000
    // Poll until the diagram has nodes, for up to 10 seconds.
    while (diagram.builder?.nodeObjects.isNullOrEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    // A node's title is the file name followed by its change status in parentheses.
    assertEquals(listOf("A.java (ADDED)"), diagram.builder!!.nodeObjects.map { it.presentableTitle })
  }
}
