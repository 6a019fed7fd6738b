/*
 * Checks that a file-structure host sends the selected file's structure once bound, sends it again
 * after a refresh, and sends an empty list once nothing is selected.
 */
package com.jetbrains.rdserver

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class BackendFileStructureHostTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun sendsTheStructureOfEachSelectedFileAgainOnRefreshAndEmptyWithoutSelection() = runBlocking {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("a.txt"), "x"))!!
    val sent = mutableListOf<List<String>>()
    // The selection flow starts with a.txt selected, so the first entry in sent comes as soon as
    // the bind job starts collecting.
    val selected = MutableStateFlow<SelectedEditor?>(SelectedEditor(project, file))
    val host = BackendFileStructureHost(selected) { sent += it }
    val job = launch { BackendFileStructureHostBindJob(host).run() }
    // Each delay gives the launched job time to react before the next change. The job is cancelled
    // before the assertion so that sent stops changing.
    delay(100)
    host.refreshFlow.emit(Unit)
    delay(100)
    selected.value = null
    delay(100)
    job.cancel()
    assertEquals(listOf(listOf("a.txt"), listOf("a.txt"), emptyList()), sent)
  }
}
