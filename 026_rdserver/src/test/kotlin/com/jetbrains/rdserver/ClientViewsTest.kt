/*
 * Tests two client-facing views against their backends. The usage view numbers usages in arrival
 * order across batches, and clearing it empties both its index lookup and its session's batch
 * list. The project-view binding, rooted at a temp directory, expands a relative path together
 * with its ancestors and resolves a file id to the same node. It answers -1 for a path that climbs
 * out of the root, and selects the node that a navigation names.
 */
package com.jetbrains.rdserver

import com.intellij.usages.Usage
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.findUsages.RdUsageView
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ClientViewsTest {
  @TempDir
  lateinit var dir: Path

  private class TextUsage(override val plainText: String) : Usage

  @Test
  fun usagesAreNumberedAcrossBatchesAndCleared() = runBlocking {
    val view = RdUsageView(this)
    // Each append returns a job, and joining it before the next append keeps the batches in order,
    // so the indexes run 0, 1, then 2 instead of restarting with each batch.
    view.appendUsages(listOf(TextUsage("a"), TextUsage("b"))).join()
    view.appendUsages(listOf(TextUsage("c"))).join()
    assertEquals(listOf(listOf(0, 1), listOf(2)), view.usageSession.usages.items.map { batch -> batch.map { it.index } })
    assertEquals("c", view.usages[2]!!.plainText)
    view.clear().join()
    assertTrue(view.usages.isEmpty() && view.usageSession.usages.items.isEmpty())
  }

  @Test
  fun projectViewExpandsDownToAFileAndNavigatesToItButNotOutsideTheProject() {
    Files.createDirectories(dir.resolve("src"))
    val file = Files.writeString(dir.resolve("src/App.kt"), "")
    val binding = BackendProjectViewPaneBinding(dir)
    val id = binding.expandByPath("src/App.kt")
    assertEquals(3, binding.expanded.size, "the file, src and the root")
    // A file id built from the absolute path resolves to the same node id that expanding by
    // relative path gave.
    assertEquals(id, binding.expandById(RdFileId(file.toString())))
    assertEquals(-1, binding.expandByPath("../other.kt"))
    // Navigation takes the same relative path form, and the test expects it to select the node
    // found above.
    binding.navigate(RdProjectViewNavigation("src/App.kt"))
    assertEquals(id, binding.selected)
  }
}
